/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. A message that carries a data
 * payload first raises a notification counter kept in the local database, then goes to
 * NotificationManager with its title, body and data. A new token is sent through the user
 * repository, but only while a Firebase user is signed in.
 */
package com.syrilin.idak.fcm

import android.util.Log

import com.syrilin.idak.IdakApplzication
import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.model.NotificationModel
import com.syrilin.idak.model.TokenModel
import com.syrilin.idak.repository.UserRepo
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService(), KodeinAware {

    override val kodein by closestKodein()

    init {
        // Auto-init is switched on when the service is built, so the SDK creates and refreshes
        // tokens without an explicit call.
        FirebaseMessaging.getInstance().isAutoInitEnabled = true
    }

    private val userRepo: UserRepo by instance()
    private val auth: FirebaseAuth by instance()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d("Nortification", "recived notification")
        val title = remoteMessage.notification?.title
        val body = remoteMessage.notification?.body
        remoteMessage.data.isEmpty()
        Log.d("Nortification", "Message data payload: ${remoteMessage.data}")

        var fbData: Map<String, String>? = null
        try {
            fbData = remoteMessage.data
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val fbOptions = fbData?.get("")
        val notificationData = fbData?.get("value[1]")
        // Without a data payload (or if reading it threw) a plain title and body notification is
        // built.
        if (!fbData.isNullOrEmpty()) {
            // runBlocking holds the message thread until the counter is stored, so the count is
            // updated before the notification is shown.
            runBlocking { launch { saveNotification() } }
            NotificationManager.handleNotifications(
                this,
                title,
                body,
                remoteMessage.data
            )
        } else {
            NotificationManager.buildNormalNotification(this, title, body)
        }
    }

    /**
     * Keeps a single counter row with id 1: a stored count of 4 is written back as 5, and with no
     * row the count starts at 1.
     */
    private suspend fun saveNotification() {
        val database = AppDatabase.create(this, false)
        val model = database.notificationDao().getAll()
        lateinit var notificationModel:NotificationModel
        if (model != null) {
            notificationModel= NotificationModel(
                1, model.notification_count!!+1

            )
        }else{
            notificationModel= NotificationModel(
                1,1

            )
        }
        database.notificationDao().insert(
            notificationModel
        )
        // Called only after the insert so that observers read the new count.
        IdakApplzication.setNotificationReceivedObserver()
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Blocks until the token update finishes.
        runBlocking { launch { updateToken(token) } }
    }

    private suspend fun updateToken(token: String) {
        // With no signed-in user the new token is not sent anywhere.
        auth.currentUser?.let {
            TokenModel().also {
                it.firebaseId = auth.currentUser!!.uid
                it.firebaseToken = token
            }.also { userRepo.updateToken(it) }
        }
    }

}
