/*
 * Holds per-install device state and reads and writes the device record through the StateHandler's
 * database. A device ID is stored only when an API key is present, and only if no row with that ID
 * exists yet. Reads of the ID and push token go through the companion, and the instance methods
 * delegate to it. A nested helper derives a 0, 1 or 2 notification permission level from the
 * system notification setting and, on Oreo and later, from the importance of the notification
 * channels.
 */
package app.fentetec.notify

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationManagerCompat
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * The device for which this app is installed.
 */
class Device {
    /**
     * Each get or put on this wrapper is synchronized, but iterating over it needs a manual lock
     * on the map itself.
     */
    val deviceAttributes: MutableMap<String, JsonConvertible<*>?> = Collections.synchronizedMap(HashMap())
    val userId = AtomicReference<String?>()
    val userEmail = AtomicReference<String?>()
    val geoIpTrackingDisabled = AtomicBoolean(false)
    val wrapperName = AtomicReference<String?>()
    val wrapperVersion = AtomicReference<String?>()


    /**
     * Obtains the StateHandler instance when a Device is built; the returned value is discarded.
     */
    init {
        StateHandler.StateHandlerAccess.getInstance()
    }

    /**
     * Returns without writing when apiKey is null or empty, and skips the insert when a row with
     * this ID already exists, so calling twice with one ID leaves a single row.
     */
    suspend fun setDeviceId (deviceId: String) {
        if (StateHandler.StateHandlerAccess.getInstance().apiKey.isNullOrEmpty()) {
            if (SdkChecks.debugEnabled) {
                StateHandler.StateHandlerAccess
                    .getLogger()
                    .debug(
                        "FentetecMobile",
                        "Unable to save device Id '$deviceId' without an App Key"
                    )
            }
            return
        }

        with(StateHandler.StateHandlerAccess.getInstance().database.database().deviceDao()) {
            if (findDeviceById(
                    deviceId) == null) {
                val device = model.DeviceEntity(-1, deviceId, null)
                insert(device)
            }
        }
    }

    /**
     * Reads through the DAO on every call; nothing is cached on the instance.
     */
    suspend fun getDeviceId() = Companion.getDeviceId()

    suspend fun getPushToken() = Companion.getPushToken()

    /**
     * Returns false both for a missing ID and for an empty string.
     */
    suspend fun hasDeviceId() : Boolean {
        return !Companion.getDeviceId().isNullOrEmpty()
    }
    object NotificationStatusHelper {
        /**
         * This returns the current permission level where the following applies:
         * <ul>
         * <li>2 => notifications are enabled but every notification channel has at most
         * minimum importance.</li>
         * <li>1 => notifications are enabled.</li>
         * <li>0 => notifications are disabled in the system or the app-level, or every
         * notification channel is blocked.</li>
         * </ul>
         *
         * @return 0, 1, or 2 depending on the system setting(s).
         */
        fun getNotificationPermissionLevel(): Int {
            val device = instance.get()

            // Starts at 1 and is only moved to 0 or 2 by the checks below.
            var level = 1
            // With no context there is nothing to check, so the level comes from the OS version
            // alone: 0 on Tiramisu and later, 1 before it.
            val context = StateHandler.StateHandlerAccess.getInstance().context ?: return if (SdkChecks.isTiramisuOrLater()) {
                0
            } else {
                1
            }
            val notificationsEnabled =
                NotificationManagerCompat.from(context).areNotificationsEnabled()
            if (!notificationsEnabled) {
                level = 0
            } else if (SdkChecks.isOreoOrLater()) {
                var allChannelsBlocked = true
                var allChannelsSilent = true

                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

                // Check all notification channels
                val channels = notificationManager?.notificationChannels
                // A null or empty channel list leaves the level at 1.
                if (channels != null && !channels.isEmpty()) {
                    // Example: channels at NONE and MIN clear allChannelsBlocked (MIN is above
                    // NONE) but keep allChannelsSilent, giving 2. All channels at NONE give 0, and
                    // any channel above MIN gives 1.
                    for (channel in channels) {
                        if (channel.importance > NotificationManager.IMPORTANCE_NONE) {
                            allChannelsBlocked = false
                        }
                        if (channel.importance > NotificationManager.IMPORTANCE_MIN) {
                            allChannelsSilent = false
                        }
                    }
                    // Blocked is tested first because an all-NONE set is also all-silent and must
                    // give 0, not 2.
                    if (allChannelsBlocked) {
                        level = 0
                    } else if (allChannelsSilent) {
                        level = 2
                    }
                }
            }

            return level
        }
    }

    companion object {
        // Shared Device instance
        @SuppressLint("StaticFieldLeak")
        val instance = AtomicReference<Device>()

        suspend fun getDeviceId (): String? {
            val deviceDao =
            StateHandler.StateHandlerAccess
                .getInstance()
                .database
                .database()
                .deviceDao()
            return deviceDao.getDeviceId()
        }

        suspend fun getPushToken (): String? {
            val deviceDao =
                StateHandler.StateHandlerAccess
                    .getInstance()
                    .database
                    .database()
                    .deviceDao()
            return deviceDao.getToken()
        }
    }
}
