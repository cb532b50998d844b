package mapping

import app.fentetec.entity.SessionEvent

/** Turns a tracked session event into its session_events row. */
class EventMapper {
    fun toEvents(event: model.SessionEvent): List<SessionEvent> = listOf(
        SessionEvent(code = event.type, sessionHash = event.sessionId, notificationId = event.notificationId,
            notificationAction = event.notificationAction, messageId = event.messageId, value = event.duration)
    )
}
