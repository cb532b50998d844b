/*
 * Sends any object's toString() text as the request body, labeled as UTF-8 JSON; the factory uses
 * it only for JSONObject and JSONArray.
 */
package app.converter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

import kotlin.jvm.internal.Intrinsics;

public final class JsonRequestBodyConverter implements Converter<Object, RequestBody> {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.Companion.parse("application/json; charset=utf-8");

    @Override
    public RequestBody convert(Object value) {
        Intrinsics.checkNotNullParameter(value, "value");
        return RequestBody.create(JSON_MEDIA_TYPE, value.toString());
    }
}
