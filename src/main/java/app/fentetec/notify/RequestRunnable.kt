/*
 * Runs single suspending API calls for a shared device record and reports each outcome as a
 * Result. Callers invoke run, which checks that the engine has a context, then calls the
 * subclass's safeRun and turns any throwable into an ApiError failure. The base class resolves the
 * current device from Device.instance, creating or registering it on first need, and sends
 * requests through one SessionHelper kept in the companion's client field. Each subclass does one
 * job: patching a device field, fetching or marking messages, flushing cached events, or handling
 * push tokens. Device changes go through patchDevice, which stores the server's answer back in
 * Device.instance.
 */
package app.fentetec.notify

import app.fentetec.entity.CustomEvent
import app.fentetec.entity.SessionEvent
import app.messaging.ApiError
import app.converter.DeviceApi
import app.sync.Logger2 as SdkLog
import app.sync.SessionHelper
import com.wellazo.webwrapper.BuildConfig
import com.google.firebase.messaging.FirebaseMessaging
import sdk.SdkRunner
import com.fentetec.mobile.sdk.MessageStream
import com.fentetec.mobile.sdk.internal.network.StatusException
import com.fentetec.mobile.sdk.model.Message
import kotlinx.coroutines.tasks.await
import mapping.EventMapper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Subclasses implement only safeRun and are started through run, so the context check and error
 * mapping apply to every request.
 */
@Suppress("TooManyFunctions")
abstract class RequestRunnable<T  > {

    /**
     * Builds one SessionHelper on first use and hands the same one back afterwards. A null or
     * empty apiKey throws before anything is stored, so the next call tries again.
     */
    object ApiClientHolder {
        fun getClient(): SessionHelper<DeviceApi> {
            // client is the companion field, so every subclass and every call reuses the one
            // SessionHelper once it has been built.
            if (client == null) {
                val accessValue =
                    StateHandlerAccess.getInstance().apiKey.takeIf { !it.isNullOrEmpty() }
                        ?: throw IllegalArgumentException("API Key was null or empty, please supply a valid API Key")
                client = SessionHelper(accessValue, 8)
            }

            return client!!
        }
    }

    /**
     * Looks the device up by its ID. A StatusException with status 404 registers the device through
     * postDevice, and every other StatusException is rethrown unchanged.
     */
    suspend fun findOrCreateDevice(device: Device): Device {
        return try {
            val client = ApiClientHolder.getClient()
            val requestData =
                client.holder.getDevice(getDeviceId(device))
            // This path merges the response into the device but, unlike patchDevice and
            // postDevice, does not store the result in Device.instance itself.
            DeviceJsonBuilder.fillDevice(
                device,
                requestData
            )
        } catch (e: StatusException) {
            // The server does not know this device yet, so register it
            if (e.statusCode == 404) {
                postDevice(device)
            } else {
                throw e
            }
        }
    }

    /**
     * A null deviceJson sends the full addAll payload. Callers that change one field pass a
     * payload holding only that key. The server's response replaces Device.instance, so later
     * getDevice calls return the merged state.
     */
    suspend fun patchDevice(device: Device, deviceJson: JSONObject?): Device {
        val body = deviceJson ?: DeviceJsonBuilder(device).addAll().toPayload()
        val postResponse = ApiClientHolder.getClient().holder
            .updateDevice(getDeviceId(device), body)
        val updatedDevice = DeviceJsonBuilder.fillDevice(device, postResponse)
        Device.instance.set(updatedDevice)
        return updatedDevice
    }

    /**
     * The new Device is stored before any network call, so a getDevice call made during the lookup
     * finds it instead of creating a second one. A device that already has an ID is looked up, and
     * one without an ID is registered.
     */
    suspend fun createDevice(): Device {
        val device = Device()
        Device.instance.set(device)
        return if (device.hasDeviceId()) {
            findOrCreateDevice(device)
        } else {
            postDevice(device)
        }
    }

    /**
     * The ApiError with code -1 is passed through unchanged by run, so callers see -1 rather than
     * a wrapped exception.
     */
    suspend fun getDeviceId(device: Device): String {
        return device.getDeviceId() ?: throw ApiError(-1, "Device ID is null")
    }

    /**
     * Unlike the overload above, this may create and register a device first, because it goes
     * through getDevice.
     */
    suspend fun getDeviceId(): String {
        val device = getDevice()
        return device.getDeviceId() ?: throw ApiError(-1,"Device ID is null")
    }

    /**
     * A cached device is returned as is. Only when none exists is one created, and then a
     * get_token request is handed to SdkRunner on the app scope with a FirebaseTokenRequest for
     * the new device. That token fetch is started, not awaited, so the device is returned before
     * any token arrives.
     */
    suspend fun getDevice(): Device {
        return Device.instance.get() ?: createDevice().also {
            SdkRunner.runRequest(
                StateHandlerAccess.getInstance().appScope,
                "get_token",
                FetchFcmTokenRunnable(),
                FirebaseTokenRequest(it),
                null
            )
        }
    }

    /**
     * Registers the device with the full payload and makes the server's version the cached
     * Device.instance.
     */
    suspend fun postDevice(device: Device): Device {
        val deviceApi = ApiClientHolder.getClient().holder
        val deviceJson = DeviceJsonBuilder(device).addAll().toPayload()
        val postResponse = deviceApi.registerDevice(deviceJson)
        val updatedDevice = DeviceJsonBuilder.fillDevice(device, postResponse)
        Device.instance.set(updatedDevice)
        return updatedDevice
    }

    var retryDelay = 500

    /**
     * Taken from the monotonic clock when the runnable is constructed, so it is only meaningful
     * for measuring elapsed time, not as a wall-clock time.
     */
    val createdNanos = System.nanoTime()

    suspend fun run(): Result<T> {
        val result = runCatching {
            // Failing here stops the run before safeRun, so no request is sent. The
            // IllegalStateException is then wrapped as an ApiError by the mapping below.
            if (StateHandlerAccess.getInstance().context == null) {
                throw IllegalStateException(
                    "startEngine() must be called first. " +
                            "Make sure you're calling startEngine() from your " +
                            "Application's onCreate method."
                )
            }
            if(BuildConfig.DEBUG) {
                SdkLog.debug(
                    "FentetecMobile", "Running RequestRunnable: ${this::class.java.canonicalName}"
                )
            }
            safeRun()
        }
        // On success exceptionOrNull is null, so the elvis returns the original result untouched.
        // For example, a StatusException with status 404 and no message becomes ApiError(404, "").
        return result.exceptionOrNull()?.let {
            // A StatusException keeps its status code, with an empty message when it has none. Any other
            // throwable is wrapped, so callers only ever see ApiError failures.
            val error = when (it) {
                is ApiError -> it
                is StatusException -> ApiError(it.statusCode,it.message ?: "")
                else -> ApiError(it)
            }
            return Result.failure(error)
        } ?: result
    }

    /**
     * Any throwable escaping this method becomes a failed Result in run, so implementations may
     * throw freely.
     */
    abstract suspend fun safeRun(): T

    class PutUserIdRunnable(private val userId: String?) : RequestRunnable<Unit>() {
        override suspend fun safeRun() {
            val device = getDevice()
            device.userId.set(userId)
            val json = DeviceJsonBuilder(device)
            // A null userId is sent as explicit JSON null rather than being left out of the
            // payload.
            json.json.put("user_id", device.userId.get() ?: JSONObject.NULL)
            patchDevice(device, json.toPayload())
        }
    }

    class PutUserEmailRunnable(private val email: String?) : RequestRunnable<Unit>() {
        override suspend fun safeRun() {
            val device = getDevice()
            device.userEmail.set(email)
            val json = DeviceJsonBuilder(device)
            // Same as the user ID case: a null email is sent as JSON null, and only this key is
            // patched.
            json.json.put("user_email", device.userEmail.get() ?: JSONObject.NULL)
            patchDevice(device, json.toPayload())
        }
    }

    class GetInAppMessageRunnable : RequestRunnable<Message?>() {
        @Suppress("TooGenericExceptionThrown")
        override suspend fun safeRun(): Message? {
            val body = ApiClientHolder.getClient().holder.getInAppMessages(getDeviceId())
            // unread_count is optional. If present it must be an Int, otherwise the run fails
            // before the message is read.
            if (body.has("unread_count")) {
                val count = body.get("unread_count")
                if (count is Int) {
                    MessageStream.updateUnreadCount(count)
                } else {
                    val error = "Requested JSON type \"${Int::class.javaObjectType.kotlin}\" " +
                            "for key \"unread_count\" does not match actual \"${count::class}\""
                    SdkLog.error("FentetecMobile", error)
                    throw IllegalArgumentException(error)
                }
            }
            // isNull is true both for a missing key and for JSON null. For example
            // {"unread_count":3,"message":null} updates the count to 3 and returns null.
            return if (body.isNull("message")) null else {
                val value = body.get("message")
                if (value is JSONObject) {
                    Message(value)
                } else {
                    val error = "Requested JSON type \"${JSONObject::class}\" " +
                            "for key \"message\" does not match actual \"${value::class}\""
                    SdkLog.error("FentetecMobile", error)
                    throw IllegalArgumentException(error)
                }
            }
        }
    }

    class GetMessageRunnable(private val messageId: String) : RequestRunnable<Message>() {
        @Suppress("TooGenericExceptionThrown")
        override suspend fun safeRun(): Message {
            val body = ApiClientHolder.getClient().holder
                .getMessage(getDeviceId(), messageId)
            // get throws JSONException when "message" is absent, which run wraps. A JSON null
            // value is JSONObject.NULL, not a JSONObject, so it takes the error branch.
            val value = body.get("message")
            if(value is JSONObject) {
                return Message(value)
            } else {
                val error = "Requested JSON type \"${JSONObject::class}\" " +
                        "for key \"message\" does not match actual \"${value::class}\""
                SdkLog.error("FentetecMobile", error)
                throw IllegalArgumentException(error)
            }
        }
    }

    class PostEventsRunnable(private val storageManager: EventMapper) : RequestRunnable<Unit>() {

        companion object {
            /**
             * Empty lists leave their key out, so two empty lists give {"session":{}}. A
             * JSONException is only logged, and whatever was built so far is returned.
             */
            fun buildSessionJson(
                sessionEvents: List<SessionEvent>, customEvents: List<CustomEvent>
            ): JSONObject {
                val json = JSONObject()
                val sessionJson = JSONObject()

                try {
                    if (sessionEvents.isNotEmpty()) {
                        val events = JSONArray()
                        sessionEvents.forEach { events.put(it.toJson()) }
                        sessionJson.put("events", events)
                    }
                    if (customEvents.isNotEmpty()) {
                        val customEventsArray = JSONArray()
                        customEvents.forEach { customEventsArray.put(it.toJson()) }
                sessionJson.put("custom_events", customEventsArray)
                    }

                    json.put("session", sessionJson)
                } catch (e: JSONException) {
                    if (SdkChecks.debugEnabled) {
                        SdkLog.error(
                            "FentetecMobile", "Error building event session JSON: ${e.localizedMessage}"
                        )
                    }
                }

                return json
            }
        }

        @Suppress("SwallowedException")
        override suspend fun safeRun() {
            val database = StateHandlerAccess.getInstance()
                .database

            // Both lists are read out before sending so that the failure path can insertAll them
            // back. A failure inside these two calls happens outside the try and skips that
            // restore.
            val events = database.database().eventDao().removeAllEvents()
            val customEvents = database.database().customEventDao().removeAllEvents()

            try {
                val sessionJson = buildSessionJson(events, customEvents)
                val deviceApi = ApiClientHolder.getClient().holder
                deviceApi.recordSession(getDeviceId(), sessionJson)
                if (BuildConfig.DEBUG) SdkLog.debug("FentetecMobile", "Events Sent: $sessionJson")
            } catch (t: Throwable) {
                if (SdkChecks.debugEnabled) {
                    SdkLog.error(
                        "FentetecMobile",
                        "Failed to send Events, saving back to cache...: ${t.localizedMessage}"
                    )
                }
                database.database().eventDao().insertAll(events)
                database.database().customEventDao().insertAll(customEvents)
                // Rethrowing after the restore lets run report the failed send even though the
                // events were saved again.
                throw t
            }
        }
    }

    class PostMessagesMarkAsReadRunnable(private val messages: List<Message>) : RequestRunnable<Unit>() {
        override suspend fun safeRun() {
            val messagesJson = JSONObject()

            try {
                val ids = JSONArray()
                messages.forEach { ids.put(it.id) }
                messagesJson.put("message_ids", ids)
            } catch (e: JSONException) {
                if (SdkChecks.debugEnabled) {
                    SdkLog.warning(
                        "PostMessagesMarkAsRead", "Failed convert Messages to JSON: ${e.localizedMessage}"
                    )
                }
            }
            val body = ApiClientHolder.getClient().holder.markMessagesAsRead(getDeviceId(),
                messagesJson)
            // get throws JSONException for a missing key, which is mapped to null here. An Int
            // updates the count. Any other type logs an error and a warning. A missing key logs
            // only the warning. In every case the run still succeeds.
            val unreadCountValue = @Suppress("SwallowedException")
            try {
                body.get("unread_count")
            } catch (e: JSONException) {
                null
            }
            if (unreadCountValue is Int) {
                MessageStream.updateUnreadCount(unreadCountValue)
            } else {
                if(unreadCountValue != null) {
                    val message = "Requested JSON type \"${Int::class.javaObjectType.kotlin}\" " +
                            "for key \"unread_count\" does not match actual \"${unreadCountValue::class}\""
                    SdkLog.error("FentetecMobile", message)
                }
                SdkLog.warning("FentetecMobile", "Unable to update unread Message count.")
            }
        }
    }

    class UpdateDeviceRunnable : RequestRunnable<Device>() {
        override suspend fun safeRun(): Device {
            // Sends the full device payload, because a null deviceJson makes patchDevice use
            // addAll.
            return patchDevice(getDevice(), null)
        }
    }

    class RefreshFcmTokenRunnable(private val fcmToken: String?) : RequestRunnable<Unit>() {
        override suspend fun safeRun() {
            // A null or empty token fails the run. A token equal to the stored one sends nothing.
            if (!fcmToken.isNullOrEmpty()) {
                val device = getDevice()
                val newToken = fcmToken
                val storedToken = device.getPushToken()
                // An unchanged token sends nothing. A new one is written to deviceDao first, then
                // patched to the server with the payload from addToken.
                if (newToken != storedToken) {
                    val dao = StateHandlerAccess.getInstance()
                        .database.database().deviceDao()
                    dao.setPushToken(newToken)
                    val json = DeviceJsonBuilder(device)
                        .addToken()
                        .toPayload()
                    patchDevice(device, json)
                }
            } else {
                throw IllegalArgumentException("No FCM token received")
            }
        }
    }

    class GetMessageHtmlRunnable(private val message: Message) : RequestRunnable<String >() {
        override suspend fun safeRun(): String {
            val api = ApiClientHolder.getClient().holder
            return if ("link_message" == message.type) {
                // A link_message fetches its URL, with a null url becoming an empty string. Every
                // other type asks the API for the message HTML by ID.
                api.fetchUrlHtml(message.url ?: "")
            } else {
                api.getMessageHtml(getDeviceId(), message.id)
            }
        }
    }

    class SetWrapperInfoRunnable(
        private val wrapperName: String,
        private val wrapperVersion: String
    ) : RequestRunnable<Unit>() {
        override suspend fun safeRun() {
            val device = getDevice()
            // Both values are set on the device before the payload is built, so putOpt reads the
            // new values back from it.
            device.wrapperName.set(wrapperName)
            device.wrapperVersion.set(wrapperVersion)
            val json = DeviceJsonBuilder(device).apply {
                // putOpt skips null values.
                json.putOpt("wrapper_name", device.wrapperName.get())
                json.putOpt("wrapper_version", device.wrapperVersion.get())
            }.toPayload()
            patchDevice(device, json)
        }
    }

    class CheckNotificationSettingsRunnable : RequestRunnable<Unit>() {
        override suspend fun safeRun() {
            val device = getDevice()
            val permission = Device.NotificationStatusHelper.getNotificationPermissionLevel()
            val dao = StateHandlerAccess.getInstance()
                .database.database().deviceDao()
            val stored = dao.getNotificationsEnabled()
            // The patch is sent only when the permission level differs from the stored one. The
            // new level is stored only after patchDevice returns, so a failed patch leaves the old
            // value and the next run compares again.
            if (stored != permission) {
                val json = DeviceJsonBuilder(device).apply {
                    json.put(
                        "notifications_allowed",
                        Device.NotificationStatusHelper.getNotificationPermissionLevel()
                    )
                }.toPayload()
                patchDevice(device, json)
                dao.setNotificationsEnabled(permission)
            }
        }
    }

    class FetchFcmTokenRunnable : RequestRunnable<String?>() {
        override suspend fun safeRun(): String {
            // await suspends until the Firebase token task completes. A failed task throws here,
            // and run wraps it as an ApiError.
            return FirebaseMessaging.getInstance().token.await()
        }
    }

    companion object {
        /**
         * Stays null until ApiClientHolder.getClient first succeeds, and is shared by all
         * RequestRunnable instances.
         */
        internal var client: SessionHelper<DeviceApi>? = null
    }
}
