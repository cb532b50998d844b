package app.fentetec.dao

import app.fentetec.entity.CustomEvent

/** DAO of custom_events (CustomEventDaoImpl). */
interface EventDao {
    suspend fun getAll(): List<CustomEvent>

    suspend fun insertAll(events: List<CustomEvent>)

    suspend fun deleteAll()

    /** Reads every event and deletes them in one transaction (the impl runs it through withTransaction). */
    suspend fun removeAllEvents(): List<CustomEvent> {
        val events = getAll()
        deleteAll()
        return events
    }
}
