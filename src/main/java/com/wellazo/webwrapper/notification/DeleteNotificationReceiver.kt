/*
 * Reacts to a broadcast carrying a notification id and type by recording that pair as dismissed in
 * the shared NotificationRepository, with the work done on the IO dispatcher.
 */
package com.wellazo.webwrapper.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.notification.AddNotificationForRemoving
import app.notification.NotificationForRemoving
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class DeleteNotificationReceiver : BroadcastReceiver() {

	override fun onReceive(context: Context?, intent: Intent?) {
		val pendingResult = goAsync()
		// Keep the broadcast alive until the background work has finished
		CoroutineScope(SupervisorJob()).launch(Dispatchers.IO) {
			try {
				val id = intent?.getStringExtra("id")
				val type = intent?.getStringExtra("type")
				// If either extra or the context is missing, nothing is recorded, but the
				// broadcast is still finished.
				if (id != null && type != null && context != null) {
					// Remember this notification as dismissed
					val repository = NotificationRepository.getInstance(context)
					AddNotificationForRemoving(repository)(NotificationForRemoving(id, type))
				}
			} finally {
				// Calling finish in finally releases the pending result even when recording
				// throws.
				pendingResult.finish()
			}
		}
	}
}
