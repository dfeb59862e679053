/*
 * Turns an incoming Firebase Cloud Messaging message that has both a notification title and body
 * into a local system notification. onMessageReceived builds it with NotificationCompat: big-text
 * style, vibration, the default sound and a tap target. The tap target comes from the message's
 * data payload: an "activity" value of "message" opens MessageChat with the other user's id and
 * name as extras, and anything else opens MainActivity. On Android O and later the
 * "chat_notifications" channel is registered before the notification is posted. Every notification
 * is posted with id 0, so a new one replaces any earlier one still shown.
 */
package com.company.trn

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.util.GregorianCalendar

class MyFirebaseMessagingService: FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val from = remoteMessage.from!!

        val notification = remoteMessage.notification
        val title = notification?.title
        val body = notification?.body

        // Messages without a notification part, or missing either the title or the body, produce
        // no notification.
        if (title != null && body != null) {
            val context = applicationContext
            val dataId = remoteMessage.data
            val currentCalendar = GregorianCalendar.getInstance()

            // The channel id passed here is replaced by setChannelId below, so the posted
            // notification uses "chat_notifications".
            val mBuilder = NotificationCompat.Builder(context, "notif")

            mBuilder.setSmallIcon(R.drawable.icon_notification)

            mBuilder.setContentTitle(title)

            mBuilder.setContentText(body)

            mBuilder.setWhen(currentCalendar.timeInMillis)

            mBuilder.setAutoCancel(true)

            mBuilder.setChannelId("chat_notifications")
            // Vibration patterns alternate off and on durations in milliseconds, so this waits 1
            // s, vibrates 1 s, then waits 1 s.
            mBuilder.setVibrate(
                longArrayOf(
                    1000L,
                    1000L,
                    1000L
                )
            )
            mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                // Priority controls heads-up display only below Android O; from O on, the channel
                // importance set further down takes its place.
                mBuilder.priority = NotificationCompat.PRIORITY_MAX
            } else {
                mBuilder.priority = NotificationCompat.PRIORITY_MAX
            }
            val bigText = NotificationCompat.BigTextStyle()
            bigText.bigText(body)
            bigText.setBigContentTitle(title)

            mBuilder.setStyle(bigText)

            val notificationIntent = Intent()

            PendingIntent.getActivity(context.applicationContext, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)

            var resultIntent = Intent(context, com.company.trn.MainActivity::class.java)
            // Chat messages open the conversation instead of the main screen
            if (dataId["activity"] != null) {
                val actividad = dataId["activity"]
                if(actividad == "message"){
                    resultIntent = Intent(context, com.company.trn.MessageChat::class.java)
                    // The extra named userFromId carries the payload's userTwo value, the other
                    // party of the chat.
                    resultIntent.putExtra("userFromId", dataId["userTwo"])
                    resultIntent.putExtra("userTwoName", dataId["userName"])
                }
            }
            // With request code 0 and FLAG_UPDATE_CURRENT, each new notification overwrites the
            // extras of the existing PendingIntent, so an older notification's tap target follows
            // the newest message.
            val resultPendingIntent =
                PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            mBuilder.setContentIntent(resultPendingIntent)

            val mNotifyMgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Creating a channel whose id already exists only updates its name, so calling this on
            // every message leaves earlier user changes to the channel in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_HIGH
                val notificationChannel = NotificationChannel("chat_notifications", context.getString(R.string.app_name), importance)
                mNotifyMgr.createNotificationChannel(notificationChannel)
            }

            mNotifyMgr.notify(0 , mBuilder.build())
        }
    }
}
