/*
 * Ends a session when a start time was recorded. It builds a type-2 event with the session ID, the
 * notification data and the duration, and saves it on the given scope. The ID and notification
 * fields are cleared in every case, but sessionStartTime is not.
 */
package app.fentetec.notify

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import model.SessionEvent
import java.util.Date

internal class SessionEndCoroutine(private val scope: CoroutineScope, private val tracker: SessionTracker) {
    fun run () {
        val sessionStart = tracker.sessionStartTime.get()
        if (sessionStart != null) {
            val sessionEnd = Date()
            val notificationId = tracker.notificationId.get()
            val notificationAction = tracker.notificationAction.get()
            val sessionId = tracker.sessionId.get()
            // Milliseconds truncated to whole seconds: 90,500 ms gives 90.
            val duration = (sessionEnd.time - sessionStart.time) / 1000

            val event: SessionEvent =
                SessionEvent(
                    id = 0L,
                    type = 2,
                    sessionId = sessionId,
                    notificationAction = notificationAction,
                    notificationId = notificationId,
                    duration = duration
                )

            // launch returns at once, so the fields below are cleared while the save may still be
            // running; the event already holds its values.
            scope.launch(CoroutineName("save_events")) { tracker.saveSessionEvent(event) }
        }
        tracker.sessionId.set(null)
        tracker.notificationId.set(null)
        tracker.notificationAction.set(null)
    }
}
