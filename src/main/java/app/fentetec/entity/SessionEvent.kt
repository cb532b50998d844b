/*
 * A session analytics event row with optional notification, message and value fields, turned into
 * upload JSON by toJson.
 */
package app.fentetec.entity

import org.json.JSONObject
import java.util.UUID

/** A row of session_events; code is 1 APP_OPEN, 2 SESSION_END ... 6 MESSAGE_IN_APP_TAP (0 unset). */
class SessionEvent(
    @JvmField val id: UUID = UUID.randomUUID(),
    @JvmField val date: Long = System.currentTimeMillis(),
    @JvmField val code: Int,
    @JvmField val sessionHash: String? = null,
    @JvmField val notificationId: String? = null,
    @JvmField val notificationAction: String? = null,
    @JvmField val messageId: String? = null,
    @JvmField val value: Long? = null
) {
    /**
     * date is sent in whole seconds (2500 ms becomes 2). code is 1-based in CODES, so 2 gives
     * SESSION_END, and 0 gives null, which put drops. putOpt leaves out each null optional field.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("id", id.toString())
        .put("date", date / 1000)
        .put("code", CODES.getOrNull(code - 1))
        .putOpt("session_hash", sessionHash)
        .putOpt("notification_id", notificationId)
        .putOpt("notification_action", notificationAction)
        .putOpt("message_id", messageId)
        .putOpt("value", value)

    /**
     * The order is part of the stored meaning: SessionEventDaoImpl turns stored names back into
     * codes by their position, so reordering this array changes every row read.
     */
    companion object {
        @JvmField
        val CODES = arrayOf("APP_OPEN", "SESSION_END", "MESSAGE_STREAM_VIEW", "MESSAGE_DETAIL_VIEW",
            "MESSAGE_IN_APP_NOTIFICATION_VIEW", "MESSAGE_IN_APP_TAP")
    }
}
