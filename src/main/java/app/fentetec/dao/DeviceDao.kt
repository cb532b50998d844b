/*
 * Suspend access to the stored device record: lookup by id, insert, and single-column reads and
 * writes of the id, the push token and the notification level. Each getter returns null when no
 * row exists.
 */
package app.fentetec.dao

import model.DeviceEntity

/** DAO of the single-row device table (DeviceDaoImpl). */
interface DeviceDao {
    suspend fun findDeviceById(deviceId: String): DeviceEntity?

    suspend fun insert(device: DeviceEntity)

    suspend fun getDeviceId(): String?

    suspend fun getToken(): String?

    suspend fun setPushToken(token: String?)

    suspend fun getNotificationsEnabled(): Int?

    suspend fun setNotificationsEnabled(enabled: Int)
}
