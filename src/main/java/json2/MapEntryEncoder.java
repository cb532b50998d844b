/*
 * An encoder with two behaviours chosen by kind. Kind 0 is the default fallback, which rejects any
 * type that has no encoder. Any other kind writes a Map.Entry as two fields.
 */
package json2;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;
import java.util.Map;

public final class MapEntryEncoder implements na.c_2 {
    // 0 always fails for lack of an encoder; any other value writes a map entry's key and value.
    public final int kind;

    @Override
    public final void a(Object obj, Object context) throws IOException {
        switch (this.kind) {
            case 0:
                // The message uses getCanonicalName, which is null for anonymous and local
                // classes.
                String str = "Couldn't find encoder for type " + obj.getClass().getCanonicalName();
                throw new EncodingException(str);
            default:
                Map.Entry entry = (Map.Entry) obj;
                na.d_2 encoderContext = (na.d_2) context;
                // Key and value are written under the descriptors qa.e_2.g and qa.e_2.h through
                // the context's a method. On JsonValueWriter this means encodeField, so each may
                // be any value encodeValue accepts.
                encoderContext.a(qa.e_2.g, entry.getKey());
                encoderContext.a(qa.e_2.h, entry.getValue());
                return;
        }
    }

    public MapEntryEncoder(int kind) {
        this.kind = kind;
    }
}
