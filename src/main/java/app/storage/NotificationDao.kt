package app.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import app.entities.NotificationEntity

@Dao
interface NotificationDao {
    @Query("SELECT * FROM notification_for_removing")
    fun getAll(): List<NotificationEntity>

    // The page names the rows it has handled by their local ids; those rows go.
    @Query("DELETE FROM notification_for_removing WHERE _id IN (:localIds)")
    fun saveAll(localIds: List<Long>)

    @Insert
    suspend fun insert(entity: NotificationEntity)
}
