package com.syrilin.idak.fcm

import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.syrilin.idak.R
import com.syrilin.idak.model.Notification
import com.syrilin.idak.ui.landing.LandingActivity
import com.syrilin.idak.ui.listing.ListingDetailsActivity
import com.syrilin.idak.ui.myListings.ListingStatusActivity
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/**
 * Posts push notifications on CHANNEL_ID. Plain notifications take their ids from
 * NotificationManagerBackup's counter, and listing notifications take random ids.
 */
object NotificationManager {

    val mTag = "NotificationManager"
    val CHANNEL_ID = "idak_notifications"
    val CHANNEL_DESK = "idak_notifications_deliver_channel"
    var notificationId = 0

    /**
     * Entry point for handling notifications:
     * 1. Listing notifications ("Listing_Status", "Listing_Info") open the matching listing screen
     * 2. Any other type is shown as a plain notification
     */
    fun handleNotifications(context: Context, title: String?, body: String?, data: Map<String, String>) {
        // Only the value of the first entry, in the map's iteration order, is parsed as
        // Notification JSON. Without one, or when it is no such JSON, a plain notification is built.
        val  payload = data.values.firstOrNull()
        var notifications = try { Gson().fromJson(payload, Notification::class.java) } catch (e: JsonSyntaxException) { null }
            ?: return buildNormalNotification(context, title, body)

        // Both listing types share one builder, which picks the target screen from
        // notificationType.
        when (notifications.notificationType) {
            "Listing_Status"-> {
                buildNotificationWithType(context, notifications.notificationType, title, body, notifications)
            }
            "Listing_Info"-> {
                buildNotificationWithType(context, notifications.notificationType, title, body, notifications)
            }
            else-> {
                buildNormalNotification(context, title, body)
            }

        }
    }

    /**
     * Fallback for notifications without a listing type.
     * This will go to LandingActivity
     *
     */
    fun buildNormalNotification(context: Context, title: String?, body: String?) {
        // Built and posted on a new thread, so this returns before the notification is shown.
        Thread {
            val intent = Intent(context, LandingActivity::class.java)
            intent.apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }



            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // The id counter is shared with NotificationManagerBackup
            if (NotificationManagerBackup.notificationId > 9000000) NotificationManagerBackup.notificationId = 0
            // Ids run 0..9000000, because the reset happens only after 9000000 itself has been
            // used.
            val id = NotificationManagerBackup.notificationId++
            // The notification's id is the request code, so each notification has its own
            // PendingIntent; FLAG_ONE_SHOT lets it be sent only once.
            val pendingIntent = PendingIntent.getActivity(
                context, id /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT
            )
            val mChannelId = CHANNEL_ID
            val notificationBuilder = NotificationCompat.Builder(context, mChannelId)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setColor(ContextCompat.getColor(context, R.color.app_text_highlight))
                .setContentTitle(title)
                .setVibrate(longArrayOf(1000, 1000, 1000, 1000))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentText(body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)

            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
            notificationManager.notify(id, notificationBuilder.build())
        }.start()
    }

    private fun buildNotificationWithType(context: Context, activityType:String?, title: String?, body: String?, notifications:Notification) {

        val notificationBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_icon)
            .setColor(ContextCompat.getColor(context, R.color.white))

            .setVibrate(longArrayOf(1000, 1000, 1000, 1000))
            .setDefaults(NotificationCompat.DEFAULT_ALL)

            .setContentTitle(title)
            .setAutoCancel(true)
            .setContentText(body)

            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_MAX)

        // Listing_Status, and any other type that reaches here, opens ListingStatusActivity. Only
        // Listing_Info switches to ListingDetailsActivity.
        var intent = Intent(context, ListingStatusActivity::class.java)
        if(activityType == "Listing_Info")
            intent = Intent(context, ListingDetailsActivity::class.java)

        intent.apply {
            // The target screen receives the listing id under the "data" extra.
            putExtra("data",notifications.listing_id)
        }

        // A random id in 0..1_000_000 inclusive, so listing notifications normally stack. A
        // repeated id replaces the earlier notification. The id is also the request code, so each
        // notification keeps its own PendingIntent and extras.
        val id = (0..1_000_000).random()
        val pendingIntent = PendingIntent.getActivity(context, id,intent, PendingIntent.FLAG_UPDATE_CURRENT)

        notificationBuilder.setContentIntent(pendingIntent)

        with(NotificationManagerCompat.from(context)) {
            notify(id, notificationBuilder.build())
        }
    }

    fun createNotificationChannel(context: Context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26+ channel importance takes the place of setPriority, and HIGH allows
            // heads-up display. NotificationManagerBackup registers this same channel id with
            // IMPORTANCE_DEFAULT, and the system keeps one channel per id.
            val importance = android.app.NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_ID,
                importance
            )
            mChannel.description = CHANNEL_DESK
            mChannel.setShowBadge(true)
            // Full content is shown on the lock screen.
            mChannel.lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC

            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }
    }
}
