/*
 * Builds the JSON device payload sent out and reads a returned payload back into a `Device`.
 * `addAll` fills this builder's `json` object with locale, hardware, app and user fields, the push
 * token and the current custom attributes, and `toPayload` wraps that object under `"device"`.
 * `fillDevice` works the other way: it reloads the custom attributes from `"custom"`, then sets
 * the id, user, token and optional flags, and stops at the first `JSONException`.
 * `deviceAttributes` is shared state, so each read and write of it here happens inside
 * `synchronized` on that map.
 */
package app.fentetec.notify

import android.os.Build
import app.coroutine.PackageUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class DeviceJsonBuilder(private val device: Device) {
    /**
     * Holds the fields that `addAll` and `addToken` write; `toPayload` nests this object.
     */
    val json = JSONObject()

    /**
     * The `put` calls chain because each returns the same `JSONObject`. `addToken` runs inside
     * `also`, so the token is written at that point in the chain.
     */
    suspend fun addAll(): DeviceJsonBuilder = this.apply {
        json.put("locale", Locale.getDefault().toString())
            .put("time_zone", TimeZone.getDefault().id)
            .put("hardware_name", Build.MODEL)
            .put("hardware_version", Build.HARDWARE)
            .put("os_name", "Android")
            .put("os_version", Build.VERSION.RELEASE)
            .put("sdk_version", "18.0.1")
            .put("platform", "Android")
            .put("push_platform", "gcm-android")
            .put("badge", 0)
            .put(
                "app_version",
                StateHandlerAccess.getInstance().context?.let { PackageUtils.pkgInfo(it) }?.versionName ?: ""
            )
            .put("api_version", "7")
            .put("user_id", device.userId.get() ?: JSONObject.NULL)
            .put("user_email", device.userEmail.get() ?: JSONObject.NULL)
            .also { addToken() }
            .put("disabled_geoip_tracking", device.geoIpTrackingDisabled.get())
            .putOpt("wrapper_name", device.wrapperName.get())
            .putOpt("wrapper_version", device.wrapperVersion.get())
            .put("notifications_allowed", Device.NotificationStatusHelper.getNotificationPermissionLevel())
            .run {
                // The map is copied under the lock so that the loop below does not race with
                // `loadCustomAttributes` clearing it.
                val attributes = synchronized(device.deviceAttributes) { device.deviceAttributes.toMap() }
                if (attributes.isNotEmpty()) {
                    // An existing `"custom"` object is reused. If `addAll` runs twice on one
                    // builder, keys that have since left the map stay in it.
                    val custom: JSONObject =
                        takeIf { has("custom") }?.getJSONObject("custom") ?: JSONObject()
                    attributes.forEach {
                        // A null attribute, such as one with an unknown type, is written as JSON
                        // null.
                        custom.put(it.key, it.value?.toJson() ?: JSONObject.NULL)
                    }
                    put("custom", custom)
                }
            }
    }

    /**
     * Can be called on its own to rewrite only the `"token"` field.
     */
    suspend fun addToken() = this.apply { json.put("token", device.getPushToken()) }

    fun toPayload() = JSONObject().put("device", json)

    companion object {
        // These are the only type names `loadCustomAttributes` parses. Any other type is stored as
        // a null entry.
        private val attributeTypes = arrayOf("string", "integer", "float", "boolean", "date")

        // A JSON null value gives a `TypedValue2` holding null. An array is copied element by
        // element into a list. Any other value is wrapped as it is.
        @Suppress("UNCHECKED_CAST")
        private fun parseCustomAttribute(
            json: JSONObject,
            value: Any?,
            type: String
        ): JsonConvertible<*> =
            if (json.isNull("value"))
                TypedValue2(null, type)
            else if (value is JSONArray) {
                val parsed = ArrayList<Any>()
                for (i in 0 until value.length()) {
                    parsed.add(value[i])
                }
                TypedValue2(type, parsed)
            } else
                TypedValue2(value, type)

        // Dates are stored as seconds since the epoch
        private fun parseDateAttribute(json: JSONObject, value: Any?) =
            if (json.isNull("value"))
                DateValue(null)
            else if (value is JSONArray)
                // Each array element is read as seconds and multiplied by 1000 for `Date`'s
                // milliseconds. For example, 90 becomes `Date(90000)`.
                TypedValue2(
                    "date", ArrayList<Date>().apply {
                        for (i in 0 until value.length()) {
                            add(Date(value.getLong(i) * 1000))
                        }
                    })
            else
                DateValue(Date(json.getLong("value") * 1000))

        // Clears every value and then the map before reading, so a null or missing `"custom"`
        // leaves the device with no attributes.
        private fun loadCustomAttributes(device: Device, customAttributes: JSONObject?) {
            synchronized(device.deviceAttributes) {
                device.deviceAttributes.values.forEach { it?.clear() }
                device.deviceAttributes.clear()
            }

            if (customAttributes == null) return

            // Each key has its own try, so a malformed entry is logged and skipped while the rest
            // still load.
            customAttributes.keys().forEach { key ->
                try {
                    val json = customAttributes.getJSONObject(key)
                    val type = json.getString("type")
                    // `get` throws when `"value"` is absent, so that entry is skipped. A JSON null
                    // comes back as `JSONObject.NULL` and takes the `isNull` branches.
                    val value = json["value"]
                    val attribute: JsonConvertible<*>? = when {
                        // An unknown type is kept as a null entry rather than dropped, so `addAll`
                        // later sends it as JSON null.
                        !attributeTypes.contains(type) -> null
                        type == "date" -> parseDateAttribute(json, value)
                        else -> parseCustomAttribute(json, value, type)
                    }
                    synchronized(device.deviceAttributes) {
                        device.deviceAttributes[key] = attribute
                    }
                } catch (e: Exception) {
                    StateHandlerAccess.getLogger().d(
                        "FentetecMobile",
                        "Failed to load custom device attribute $key: ${e.localizedMessage}"
                    )
                }
            }
        }

        // Returns the device it was given, even when parsing fails part way. Fields after the
        // failing one keep their old values. A missing `"id"` throws before any user or token
        // field is set, but after the attributes are reloaded.
        suspend fun fillDevice(device: Device, payload: JSONObject): Device {
            try {
                val data = payload.getJSONObject("device")

                loadCustomAttributes(device, data.optJSONObject("custom"))

                device.setDeviceId(data.getString("id"))
                // `isNull` is true for both a missing key and a JSON null, so either case sets
                // null.
                device.userId.set(if (data.isNull("user_id")) null else data.getString("user_id"))
                device.userEmail.set(if (data.isNull("user_email")) null else data.getString("user_email"))

                // The stored token changes only when `"token"` is present. An explicit null stores
                // a null token, while an absent key leaves it untouched.
                if (data.has("token")) {
                    val token = if (data.isNull("token")) null else data.getString("token")
                    StateHandlerAccess.getInstance().database.database().deviceDao()
                        .setPushToken(token)
                }

                // `optBoolean` falls back to false and `optString` to an empty string, so missing
                // wrapper fields become `""`, not null.
                device.geoIpTrackingDisabled.set(data.optBoolean("disabled_geoip_tracking"))
                device.wrapperName.set(data.optString("wrapper_name"))
                device.wrapperVersion.set(data.optString("wrapper_version"))
            } catch (e: JSONException) {
                StateHandlerAccess.getLogger().d(
                    "FentetecMobile",
                    "Failed to build device from JSON: $e"
                )
            }

            return device
        }
    }
}
