/*
 * Declares a channel-creation contract plus a default that registers one high-importance,
 * vibrating notification channel, and does nothing on devices older than Android 8.0.
 */
package app.notification

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

interface NotificationChannelSetup {
    fun createChannel(context: Context)

    object Defaults {
        @TargetApi(26)
        fun createChannel(context: Context) {
            // NotificationChannel exists only from API 26, and @TargetApi only silences lint
            // without blocking the call, so this runtime check keeps older devices from reaching
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val channel = NotificationChannel(
                    "12",
                    "sa_channel",
                    NotificationManager.IMPORTANCE_HIGH
                )
                channel.description = "sa_channel"
                channel.enableVibration(true)
                notificationManager.createNotificationChannel(channel)
            }
        }
    }
}
