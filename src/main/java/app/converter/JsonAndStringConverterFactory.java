/*
 * Supplies Retrofit with body converters for JSONObject, JSONArray and String only. Request bodies
 * come from the two converters in this package, and response bodies from
 * JsonResponseBodyConverter, built with a different int for each type. Every other type returns
 * null, so Retrofit moves on to the next registered factory.
 */
package app.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import kotlin.jvm.internal.Intrinsics;

import app.json.JsonResponseBodyConverter;

public final class JsonAndStringConverterFactory extends Converter.Factory {
    @Override
    public Converter<?, RequestBody> requestBodyConverter(
        Type type,
        Annotation[] annotations,
        Annotation[] methodAnnotations,
        Retrofit retrofit
    ) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(methodAnnotations, "methodAnnotations");
        Intrinsics.checkNotNullParameter(retrofit, "retrofit");

        // The match is by equality with the exact class, so a subclass or a parameterized type
        // falls through to null.
        if (Intrinsics.areEqual(type, JSONObject.class) || Intrinsics.areEqual(type, JSONArray.class)) {
            return new JsonRequestBodyConverter();
        } else if (Intrinsics.areEqual(type, String.class)) {
            return new StringRequestBodyConverter();
        } else {
            return null;
        }
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(
        Type type,
        Annotation[] annotations,
        Retrofit retrofit
    ) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(annotations, "annotations");
        Intrinsics.checkNotNullParameter(retrofit, "retrofit");

        // Each supported type gets its own int argument: 0 for JSONObject, 8 for JSONArray and 7
        // for String.
        if (Intrinsics.areEqual(type, JSONObject.class)) {
            return new JsonResponseBodyConverter(0);
        } else if (Intrinsics.areEqual(type, JSONArray.class)) {
            return new JsonResponseBodyConverter(8);
        } else if (Intrinsics.areEqual(type, String.class)) {
            return new JsonResponseBodyConverter(7);
        } else {
            return null;
        }
    }
}
