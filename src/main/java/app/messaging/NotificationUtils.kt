package app.messaging

import android.app.PendingIntent

object NotificationUtils {
    /** Sends the intent; one that was cancelled meanwhile is skipped. */
    fun sendPendingIntent(intent: PendingIntent?) {
        try {
            intent?.send()
        } catch (e: PendingIntent.CanceledException) {
            app.sync.Logger2.d("FentetecMobile", "PendingIntent was cancelled: ${e.localizedMessage}")
        }
    }
}
