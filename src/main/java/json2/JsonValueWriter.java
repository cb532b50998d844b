/*
 * Streams Java values into JSON through Android's JsonWriter. It serves both as the field-level
 * context, whose a, b, c and d methods write a named field, and as the value-level context, whose
 * e and f methods write a bare value; encoders call back into it through these. encodeValue
 * chooses a form for each value by checking, in order: null, numbers, arrays, collections, maps,
 * registered object encoders, registered value encoders, enums and finally the fallback. It
 * recurses for nested elements.
 */
package json2;

import android.util.Base64;
import android.util.JsonWriter;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class JsonValueWriter implements na.d_2, na.f {
    public final JsonWriter jsonWriter;
    public final Map<Class<?>, na.c_2<?>> objectEncoders;
    public final Map<Class<?>, na.e_2<?>> valueEncoders;
    public final na.c_2<Object> fallbackEncoder;
    public final boolean ignoreNullValues;
    /**
     * Every write path checks this flag through checkOpen; while it is false, each checked write
     * throws.
     */
    public boolean open = true;

    public JsonValueWriter(Writer writer, HashMap<Class<?>, na.c_2<?>> objectEncoderMap, HashMap<Class<?>, na.e_2<?>> valueEncoderMap, MapEntryEncoder fallback, boolean ignoreNulls) {
        this.jsonWriter = new JsonWriter(writer);
        this.objectEncoders = objectEncoderMap;
        this.valueEncoders = valueEncoderMap;
        this.fallbackEncoder = fallback;
        this.ignoreNullValues = ignoreNulls;
    }

    @Override
    public final na.d_2 a(na.b_2 field, Object obj) throws IOException {
        // Object fields go through encodeField, so the ignoreNullValues setting applies to them;
        // the boolean, int and long versions below always write the name.
        return encodeField(obj, field.a);
    }

    @Override
    public final na.d_2 b(na.b_2 field, boolean value) throws IOException {
        String str = field.a;
        checkOpen();
        this.jsonWriter.name(str);
        checkOpen();
        this.jsonWriter.value(value);
        return this;
    }

    @Override
    public final na.d_2 c(na.b_2 field, int value) throws IOException {
        String str = field.a;
        checkOpen();
        this.jsonWriter.name(str);
        checkOpen();
        this.jsonWriter.value(value);
        return this;
    }

    @Override
    public final na.d_2 d(na.b_2 field, long value) throws IOException {
        String str = field.a;
        checkOpen();
        this.jsonWriter.name(str);
        checkOpen();
        this.jsonWriter.value(value);
        return this;
    }

    @Override
    public final na.f e(String str) throws IOException {
        checkOpen();
        this.jsonWriter.value(str);
        return this;
    }

    @Override
    public final na.f f(boolean value) throws IOException {
        checkOpen();
        this.jsonWriter.value(value);
        return this;
    }

    /**
     * The order of the checks matters: a Number or a Map is caught before any encoder lookup. An
     * encoder registered for such a type is therefore never used.
     */
    public final JsonValueWriter encodeValue(Object obj) throws IOException {
        if (obj == null) {
            this.jsonWriter.nullValue();
            return this;
        }
        if (obj instanceof Number) {
            this.jsonWriter.value((Number) obj);
            return this;
        }
        if (obj.getClass().isArray()) {
            if (obj instanceof byte[]) {
                byte[] bytes = (byte[]) obj;
                checkOpen();
                // Byte arrays become one Base64 string instead of a number array. The flag value 2
                // is Base64.NO_WRAP, so the string has no line breaks; for example, {1,2,3}
                // becomes "AQID".
                this.jsonWriter.value(Base64.encodeToString(bytes, 2));
                return this;
            }
            this.jsonWriter.beginArray();
            if (obj instanceof int[]) {
                for (int value : (int[]) obj) {
                    this.jsonWriter.value(value);
                }
            } else if (obj instanceof long[]) {
                for (long value : (long[]) obj) {
                    checkOpen();
                    this.jsonWriter.value(value);
                }
            } else if (obj instanceof double[]) {
                for (double value : (double[]) obj) {
                    this.jsonWriter.value(value);
                }
            } else if (obj instanceof boolean[]) {
                for (boolean value : (boolean[]) obj) {
                    this.jsonWriter.value(value);
                }
            } else if (obj instanceof Number[]) {
                // Boxed numbers recurse through encodeValue, so a null element is written as JSON
                // null.
                for (Number number : (Number[]) obj) {
                    encodeValue(number);
                }
            } else {
                for (Object element : (Object[]) obj) {
                    encodeValue(element);
                }
            }
            this.jsonWriter.endArray();
            return this;
        }
        if (obj instanceof Collection) {
            this.jsonWriter.beginArray();
            for (Object element : (Collection) obj) {
                encodeValue(element);
            }
            this.jsonWriter.endArray();
            return this;
        }
        if (obj instanceof Map) {
            this.jsonWriter.beginObject();
            // Entries are written in the map's own iteration order, each one as a field via
            // encodeField.
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                Object key = entry.getKey();
                try {
                    encodeField(entry.getValue(), (String) key);
                } catch (ClassCastException e) {
                    // A non-String key fails the cast, and that failure is rethrown as
                    // EncodingException with the key and its class in the message.
                    throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass()), e);
                }
            }
            this.jsonWriter.endObject();
            return this;
        }
        // The lookup uses the exact runtime class, so a subclass of a registered type does not
        // match its parent's encoder.
        na.c_2 objectEncoder = this.objectEncoders.get(obj.getClass());
        if (objectEncoder != null) {
            this.jsonWriter.beginObject();
            // The encoder writes fields inside the object opened here and closed here, so it must
            // not open or close the object itself.
            objectEncoder.a(obj, this);
            this.jsonWriter.endObject();
            return this;
        }
        na.e_2 valueEncoder = this.valueEncoders.get(obj.getClass());
        if (valueEncoder != null) {
            valueEncoder.a(obj, this);
            return this;
        }
        if (obj instanceof Enum) {
            // Enums not handled by an encoder are written as their constant name, for example RED
            // becomes "RED".
            String name = ((Enum) obj).name();
            checkOpen();
            this.jsonWriter.value(name);
            return this;
        }
        na.c_2<Object> fallback = this.fallbackEncoder;
        this.jsonWriter.beginObject();
        // The fallback is wrapped in an object like any other object encoder. The default kind-0
        // fallback throws before writing any field.
        fallback.a(obj, this);
        this.jsonWriter.endObject();
        return this;
    }

    /**
     * For a field named "x" with a null value, the output is "x":null when ignoreNullValues is
     * false. When it is true, nothing is written, not even the name.
     */
    public final JsonValueWriter encodeField(Object obj, String str) throws IOException {
        if (!this.ignoreNullValues) {
            checkOpen();
            this.jsonWriter.name(str);
            if (obj == null) {
                this.jsonWriter.nullValue();
                return this;
            }
            return encodeValue(obj);
        }
        if (obj == null) {
            return this;
        }
        checkOpen();
        this.jsonWriter.name(str);
        return encodeValue(obj);
    }

    public final void checkOpen() {
        if (this.open) {
            return;
        }
        throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
    }
}
