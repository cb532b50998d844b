package json;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

/**
 * Wraps a type adapter so that a JSON null is read as {@code null} and a
 * {@code null} value is written as a JSON null; everything else goes to the delegate.
 */
public final class NullSafeTypeAdapter
        extends TypeAdapter<Object> {

	public final TypeAdapter delegate;

	public NullSafeTypeAdapter(TypeAdapter delegate) {
		this.delegate = delegate;
	}

	// Override read to handle null values
	@SuppressWarnings("unchecked")
	@Override
	public Object read(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL) {
			// The null token must be consumed so the reader moves past it to the next value.
			reader.nextNull();
			return null;
		}

		return (Object) delegate.read(reader);
	}

	// Override write to handle null values, and use the delegate to write not-null values.
	@SuppressWarnings("unchecked")
  @Override
	public void write(JsonWriter writer, Object value) throws IOException {
		if (value == null) {
			writer.nullValue();
			return;
		}

		// The delegate only ever sees non-null values; a JSON null never reaches its read either.
		delegate.write(writer, value);
	}
}
