/*
 * Sends a String unchanged as a UTF-8 plain-text request body; a null value fails the parameter
 * check first.
 */
package app.converter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

import kotlin.jvm.internal.Intrinsics;

public final class StringRequestBodyConverter implements Converter<String, RequestBody> {
    public static final MediaType TEXT_MEDIA_TYPE = MediaType.Companion.parse("text/plain; charset=utf-8");

    @Override
    public RequestBody convert(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        return RequestBody.create(TEXT_MEDIA_TYPE, value);
    }
}
