package json;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

/**
 * Converts Java objects to and from JSON.
 */
public abstract class TypeAdapter<T> {

  /**
   * Converts {@code value} to JSON and writes it to {@code out}.
   *
   * @param value the Java object to convert.
   */
	public abstract void write(JsonWriter out, T value) throws IOException;

  /**
   * Converts JSON read from {@code in} to a Java object.
   *
   * @return the converted Java object.
   */
	public abstract T read(JsonReader in) throws IOException;
}
