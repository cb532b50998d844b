/*
 * Room row of notification_for_removing pairing a content id with its type; a null localId lets
 * Room generate _id.
 */
package app.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "notification_for_removing")
data class NotificationEntity(
    @ColumnInfo(name = "content_id") val contentId: String,
    @ColumnInfo(name = "content_type") val contentType: String,
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") val localId: Long?
)
