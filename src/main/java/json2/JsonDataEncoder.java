/*
 * Writes one object as JSON to a Writer. Each call builds a fresh JsonValueWriter from the
 * config's encoder maps, fallback encoder and null-handling flag.
 */
package json2;

import java.io.IOException;
import java.io.Writer;

public final class JsonDataEncoder {
    public final JsonEncoderConfig encoderConfig;

    public JsonDataEncoder(JsonEncoderConfig jsonEncoderConfig) {
        this.encoderConfig = jsonEncoderConfig;
    }

    public final void encode(Object obj, Writer writer) throws IOException {
        JsonEncoderConfig jsonEncoderConfig = this.encoderConfig;
        JsonValueWriter valueWriter = new JsonValueWriter(writer, jsonEncoderConfig.objectEncoders, jsonEncoderConfig.valueEncoders, jsonEncoderConfig.fallbackEncoder, jsonEncoderConfig.ignoreNullValues);
        valueWriter.encodeValue(obj);
        // checkOpen runs before the flush, so a writer whose open flag is false throws
        // IllegalStateException instead of flushing.
        valueWriter.checkOpen();
        valueWriter.jsonWriter.flush();
    }
}
