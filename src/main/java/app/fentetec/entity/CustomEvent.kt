/*
 * A custom analytics event row that serializes itself to JSON for upload. Its id and date get
 * defaults when it is created.
 */
package app.fentetec.entity

import org.json.JSONObject
import java.util.UUID

/** A row of custom_events; source is 1 SOURCE_GA ... 8 SOURCE_ST_MOBILE (0 unset), vars Base64 of a JSON object. */
class CustomEvent(
    @JvmField val id: UUID = UUID.randomUUID(),
    @JvmField val date: Long = System.currentTimeMillis(),
    @JvmField val name: String,
    @JvmField val source: Int,
    @JvmField val vars: String?
) {
    /**
     * Fills in a fresh random id and the current time, leaving only name, source and vars to the
     * caller.
     */
    constructor(name: String, source: Int, vars: String?) : this(UUID.randomUUID(), System.currentTimeMillis(), name, source, vars)

    /**
     * date is sent in whole seconds (2500 ms becomes 2). source is 1-based in SOURCES, so 3 gives
     * SOURCE_FLURRY, while 0 or 9 gives null, and put with null drops the key. putOpt omits a null
     * vars.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("id", id.toString())
        .put("date", date / 1000)
        .put("name", name)
        .put("source", SOURCES.getOrNull(source - 1))
        .putOpt("vars", vars)

    companion object {
        @JvmField
        val SOURCES = arrayOf("SOURCE_GA", "SOURCE_MIXPANEL", "SOURCE_FLURRY", "SOURCE_LOCALYTICS",
            "SOURCE_TAPLYTICS", "SOURCE_AMPLITUDE", "SOURCE_ADOBE", "SOURCE_ST_MOBILE")
    }
}
