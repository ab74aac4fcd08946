// Stand-in for Firebase Cloud Messaging's service base class (com.google.firebase.messaging): no push
// comes from Google's servers here (no network). The service takes a started Intent with action
// ACTION_MESSAGING_EVENT: its extras are a RemoteMessage, or carry EXTRA_NEW_TOKEN for a new token.
package com.google.firebase.messaging

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import java.util.concurrent.Executors

/**
 * Calls [onMessageReceived] or [onNewToken] for each start, one at a time off the main thread as the
 * SDK does, and stops once the last start is handled.
 */
abstract class FirebaseMessagingService : Service() {

    private val executor = Executors.newSingleThreadExecutor()

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        executor.execute {
            try {
                val extras = intent?.extras
                if (intent?.action == ACTION_MESSAGING_EVENT && extras != null) {
                    val token = extras.getString(EXTRA_NEW_TOKEN)
                    if (token != null) onNewToken(token) else onMessageReceived(RemoteMessage(extras))
                }
            } finally {
                stopSelf(startId)
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        executor.shutdown()
        super.onDestroy()
    }

    companion object {
        const val ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT"
        const val EXTRA_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN"

        /**
         * Starts the app's service registered for [ACTION_MESSAGING_EVENT] with [token]; nothing
         * happens when the app has none or may not start services now.
         */
        internal fun deliverNewToken(context: Context, token: String) {
            val intent = Intent(ACTION_MESSAGING_EVENT).setPackage(context.packageName)
                .putExtra(EXTRA_NEW_TOKEN, token)
            val service = context.packageManager.queryIntentServices(intent, 0).firstOrNull()?.serviceInfo ?: return
            try {
                context.startService(intent.setComponent(ComponentName(service.packageName, service.name)))
            } catch (e: IllegalStateException) {
                Log.w("FirebaseMessaging", "New token not delivered: $e")
            }
        }
    }
}
