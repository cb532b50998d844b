/*
 * Sets a fresh random session ID and the start time on the tracker, then saves a type-1 event with
 * that ID and any pending notification ID and action.
 */
package app.fentetec.notify

import model.SessionEvent
import java.util.Date
import java.util.UUID

internal class SessionStartCoroutine(private val tracker: SessionTracker) {
    suspend fun run () {
        tracker.sessionId.set(UUID.randomUUID().toString())
        tracker.sessionStartTime.set(Date())

        val notificationId = tracker.notificationId.get()
        val notificationAction = tracker.notificationAction.get()
        val sessionId = tracker.sessionId.get()

        val event: SessionEvent =
            SessionEvent(
                id = 0L,
                type = 1,
                sessionId = sessionId,
                notificationAction = notificationAction,
                notificationId = notificationId,
            )
        tracker.saveSessionEvent(event)
    }
}
