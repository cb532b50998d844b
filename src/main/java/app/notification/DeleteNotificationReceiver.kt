package app.notification

import android.content.BroadcastReceiver

/**
 * Runs [block], then calls [BroadcastReceiver.PendingResult.finish], also when [block] throws.
 */
suspend fun BroadcastReceiver.PendingResult.goAsync(block: suspend () -> Unit) {
    try {
        // Passing true creates an empty extras bundle if none exists yet.
        getResultExtras(true)
        block()
    } finally {
        finish()
    }
}
