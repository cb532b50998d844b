package app.fentetec.dao

import app.fentetec.entity.SessionEvent

/** DAO of session_events (SessionEventDaoImpl). */
interface MessageEventDao {
    suspend fun getAll(): List<SessionEvent>

    suspend fun insertAll(events: List<SessionEvent>)

    suspend fun deleteAll()

    /** Reads every event and deletes them in one transaction (the impl runs it through withTransaction). */
    suspend fun removeAllEvents(): List<SessionEvent> {
        val events = getAll()
        deleteAll()
        return events
    }
}
