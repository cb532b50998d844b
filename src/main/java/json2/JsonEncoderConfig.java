/*
 * Collects what JsonValueWriter consults when encoding. Object encoders write a JSON object and
 * value encoders write a single value, both keyed by exact class. A fallback encoder and a switch
 * for skipping null fields complete the set. Each registration shown puts a type in one map and
 * removes it from the other, so a registered type is looked up in one map only.
 */
package json2;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public final class JsonEncoderConfig implements oa.a_2<JsonEncoderConfig> {
    public static final MapEntryEncoder unsupportedEncoder = new MapEntryEncoder(0);
    public static final StringEncoder stringEncoder = new StringEncoder();
    public static final BooleanEncoder booleanEncoder = new BooleanEncoder();
    public static final DateEncoder dateEncoder = new DateEncoder();
    public final HashMap<Class<?>, na.c_2<?>> objectEncoders = new HashMap<>();
    public final HashMap<Class<?>, na.e_2<?>> valueEncoders = new HashMap<>();
    /**
     * Defaults to the kind-0 MapEntryEncoder, which throws EncodingException for any object that
     * no earlier rule handles.
     */
    public MapEntryEncoder fallbackEncoder = unsupportedEncoder;
    public boolean ignoreNullValues = false;

    public static final class DateEncoder implements na.e_2 {
        /**
         * The pattern adds a literal Z after the milliseconds, and that suffix is correct only
         * because the zone is set to UTC just below.
         */
        public static final SimpleDateFormat rfc3339DateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

        static {
            rfc3339DateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public final void a(Object obj, Object context) throws IOException {
            // Hands the formatted text to the context's e method, which on JsonValueWriter writes
            // it as a bare JSON string.
            Date date = (Date) obj;
            ((na.f) context).e(rfc3339DateFormat.format(date));
        }
    }

    public JsonEncoderConfig() {
        // String, Boolean and Date get value encoders, so they come out as plain values rather
        // than as wrapped objects.
        this.valueEncoders.put(String.class, stringEncoder);
        this.objectEncoders.remove(String.class);
        this.valueEncoders.put(Boolean.class, booleanEncoder);
        this.objectEncoders.remove(Boolean.class);
        this.valueEncoders.put(Date.class, dateEncoder);
        this.objectEncoders.remove(Date.class);
    }

    // Registers an object encoder for the type and drops any value encoder for it.
    public final oa.a_2 a(Class cls, na.c_2 encoder) {
        this.objectEncoders.put(cls, encoder);
        this.valueEncoders.remove(cls);
        // Returns this so that registrations can be chained.
        return this;
    }
}
