/*
 * Wraps a value, or a list of values, with a type name and serializes it to a JSON object with
 * value and type keys; clear() drops the value but keeps the type.
 */
package app.fentetec.notify

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.Date

class TypedValue2 : JsonConvertible<Any?> {

    // 0 holds a list value, 1 holds a single value
    val kind: Int
    var value: Any?
    val typeName: String

    constructor(value: Any?, typeName: String) {
        kind = 1
        this.value = value
        this.typeName = typeName
    }

    /**
     * Kind 0 selects list serialization in toJson; a null list keeps kind 0 and is written as JSON
     * null.
     */
    constructor(typeName: String, value: ArrayList<*>?) {
        kind = 0
        this.value = value
        this.typeName = typeName
    }

    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        when (kind) {
            0 -> {
                val json = JSONObject()
                if (value as ArrayList<*>? == null) {
                    json.put("value", JSONObject.NULL)
                } else if ("date" == typeName) {
                    // Dates are sent as seconds since the epoch
                    val seconds = JSONArray()
                    // Non-Date items are skipped and milliseconds are integer-divided, so a Date
                    // at 1500 ms becomes 1.
                    val dates = value as ArrayList<*>
                    for (date in dates) {
                        if (date is Date) {
                            seconds.put(date.time / 1000)
                        }
                    }
                    json.put("value", seconds)
                } else {
                    json.put("value", JSONArray(value as ArrayList<*>?))
                }
                json.put("type", typeName)
                return json
            }
            else -> {
                val json = JSONObject()
                val current = value
                // A null value, including after clear(), becomes JSONObject.NULL so the value key
                // is always present.
                json.put("value", current ?: JSONObject.NULL)
                json.put("type", typeName)
                return json
            }
        }
    }

    override fun clear() {
        value = null
    }
}
