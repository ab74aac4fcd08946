/*
 * Builds and posts Android notifications on the "idak_notifications" channel that open listing
 * screens. The displayNotification overload that takes a map hands off to one of two
 * buildNormalNotification overloads: with a null map, a new thread posts a notification that opens
 * ListingStatusActivity with no extras; otherwise the map's "value[1]" entry becomes the intent's
 * "data" extra. Ids come from the notificationId counter, which
 * NotificationManager.buildNormalNotification also reads and increments. On API 26+,
 * createNotificationChannel should have run before anything is posted, because every builder here
 * names CHANNEL_ID.
 */
package com.syrilin.idak.fcm

import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.syrilin.idak.R
import com.syrilin.idak.ui.listing.ListingDetailsActivity
import com.syrilin.idak.ui.myListings.ListingStatusActivity

object NotificationManagerBackup  {

    val mTag = "NotificationManager"
    val CHANNEL_ID = "idak_notifications"
    val CHANNEL_DESK = "idak_notifications_deliver_channel"
    /**
     * Next notification id. Each path checks it, then uses it and increments it. A value of
     * 9000000 is still used and leaves 9000001, so the next call resets it to 0.
     */
    var notificationId = 0

    fun displayNotification(context: Context, title: String?, body: String?) {

                Log.d("notification_test", body ?: "Notification Display")
                val intent = Intent(context, ListingDetailsActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // Request code 1 is fixed, so every notification from this overload shares one
                // PendingIntent. FLAG_UPDATE_CURRENT gives that PendingIntent the newest intent.
                val pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_main_app_icon)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setContentIntent(pendingIntent)

                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
                // With notificationId at 9000001, the check sets it to 0. That notification gets
                // id 0, and the counter moves on to 1.
                if (notificationId > 9000000) notificationId = 0
                notificationManager.notify(notificationId++, builder.build())
    }

    fun displayNotification(
        context: Context,
        title: String?,
        body: String?,
        data: Map<String, String>?
    ) {
        Log.d("notification_test", body ?: "Notification Display")

        // Only a null map takes the threaded path. An empty map still goes to the data overload,
        // which then puts a null "data" extra.
        if (data != null) {
            buildNormalNotification(context, title, body, data)
        } else {
            buildNormalNotification(context, title, body)
        }


    }

    /**
     * This is fallback method in case we don't get any "data" map
     * This will go to ListingStatusActivity
     */
    fun buildNormalNotification(context: Context, title: String?, body: String?) {
        // Posting happens on a new thread, so this method returns before the notification is
        // shown.
        Thread {
            val intent = Intent(context, ListingStatusActivity::class.java)

            intent.apply {
                addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
            }



            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // Every call here uses request code 0, while the data overload uses the current
            // notificationId as its request code.
            val pendingIntent = PendingIntent.getActivity(
                context, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT
            )
            val mChannelId = CHANNEL_ID
            val notificationBuilder = NotificationCompat.Builder(context, mChannelId)
                .setSmallIcon(R.drawable.ic_main_app_icon)
                .setColor(ContextCompat.getColor(context, R.color.app_text_highlight))
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)

            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
            if (notificationId > 9000000) notificationId = 0
            notificationManager.notify(notificationId++, notificationBuilder.build())
        }.start()
    }


    private fun buildNormalNotification(
        context: Context,
        title: String?,
        body: String?,
        additionalData: Map<String, String>?
    ) {
            val intent = Intent(context, ListingStatusActivity::class.java)
            intent.apply {
                // Takes the value stored under the literal key "value[1]". It is null when the map
                // has no such key.
                putExtra("data", additionalData?.get("value[1]"))
                addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
            }

             // The notification's id is the request code, so each notification keeps its own
             // extras. FLAG_ONE_SHOT lets it be sent only once.
             val pendingIntent = PendingIntent.getActivity(
                context, notificationId /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT
            )
            val mChannelId = CHANNEL_ID
            val notificationBuilder = NotificationCompat.Builder(context, mChannelId)
                .setSmallIcon(R.drawable.ic_main_app_icon)
                .setColor(ContextCompat.getColor(context, R.color.app_text_highlight))
                .setContentTitle(title)

                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)

            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
            if (notificationId > 9000000) notificationId = 0
            // Reusing an id that is still shown replaces that notification. The counter only
            // returns to a used id after the reset.
            notificationManager.notify(notificationId++, notificationBuilder.build())

    }

     fun createNotificationChannel(context: Context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_DEFAULT on the same channel id that NotificationManager creates with
            // IMPORTANCE_HIGH. At this level notifications make sound but do not appear as
            // heads-up pop-ups.
            val importance = android.app.NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_ID,
                importance
            )
            mChannel.description = CHANNEL_DESK

            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }
    }
}
