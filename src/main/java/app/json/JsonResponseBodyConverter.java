package app.json;

import android.webkit.WebResourceError;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

/**
 * Reads an SDK response body as a JSONArray (kind 8), a String (kind 7) or a JSONObject (any other
 * kind); isErrorFor serves the web clients.
 */
public final class JsonResponseBodyConverter implements Converter<ResponseBody, Object> {
    public final int kind;

    public JsonResponseBodyConverter(int kind) {
        this.kind = kind;
    }

    @Override
    public Object convert(ResponseBody value) throws IOException {
        try (ResponseBody body = value) {
            String text = body.string();
            return kind == 8 ? new JSONArray(text) : kind == 7 ? text : new JSONObject(text);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Whether a failed request is the loading page itself; errors of its sub-resources are not.
     */
    public static boolean isErrorFor(String pageUrl, String resourceUrl, WebResourceError error) {
        return pageUrl != null && pageUrl.equals(resourceUrl);
    }
}
