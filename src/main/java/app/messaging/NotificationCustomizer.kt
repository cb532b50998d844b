package app.messaging

import androidx.core.app.NotificationCompat

/** Fills in an SDK push notification when no extender is registered. */
fun interface NotificationCustomizer {
    fun customize(builder: NotificationCompat.Builder)
}
