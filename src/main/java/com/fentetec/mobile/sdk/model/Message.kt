package com.fentetec.mobile.sdk.model

import org.json.JSONObject

/** A message of the SDK's stream, as the server sends it. */
class Message(json: JSONObject) {
    @JvmField val a: String? = json.optString("title").ifEmpty { null }
    @JvmField val b: String = json.getString("id")
    @JvmField val c: String? = json.optString("text").ifEmpty { null }
    @JvmField val d: String? = json.optString("type").ifEmpty { null }
    @JvmField val e: String? = json.optString("url").ifEmpty { null }
    @JvmField val g: String? = json.optString("image_url").ifEmpty { null }
    @JvmField val n: String? = json.optString("action_url").ifEmpty { null }
}
