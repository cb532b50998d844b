/*
 * Reads every field from the JSON in the constructor. Only id is required: getString throws
 * JSONException when it is missing. Each optional field maps an absent or empty string to null.
 */
package com.fentetec.mobile.sdk.model

import org.json.JSONObject

/** A message of the SDK's stream, as the server sends it. */
class Message(json: JSONObject) {
    @JvmField val title: String? = json.optString("title").ifEmpty { null }
    @JvmField val id: String = json.getString("id")
    @JvmField val text: String? = json.optString("text").ifEmpty { null }
    @JvmField val type: String? = json.optString("type").ifEmpty { null }
    @JvmField val url: String? = json.optString("url").ifEmpty { null }
    @JvmField val imageUrl: String? = json.optString("image_url").ifEmpty { null }
    @JvmField val actionUrl: String? = json.optString("action_url").ifEmpty { null }
}
