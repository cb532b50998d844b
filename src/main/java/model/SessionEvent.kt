package model

/** A session event as the tracker records it; EventMapper turns it into session_events rows. */
data class SessionEvent(
    val id: Long = 0L,
    val type: Int,
    val sessionId: String? = null,
    val notificationAction: String? = null,
    val notificationId: String? = null,
    val messageId: String? = null,
    val duration: Long? = null
)
