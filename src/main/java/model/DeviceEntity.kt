package model

/** The row of the SDK's `device` table; notificationsEnabled is -1 until the permission level is stored. */
data class DeviceEntity(val notificationsEnabled: Int, val deviceId: String, val token: String?)
