package app.json

import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Converter

/** Reads a response body as a JSONArray (kind 8), a String (kind 7) or a JSONObject (any other kind). */
class JsonResponseBodyConverter(private val kind: Int) : Converter<ResponseBody, Any> {
    override fun convert(value: ResponseBody): Any = value.use {
        val text = it.string()
        when (kind) {
            8 -> JSONArray(text)
            7 -> text
            else -> JSONObject(text)
        }
    }
}
