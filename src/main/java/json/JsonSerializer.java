package json;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import java.lang.reflect.Type;

/**
 * Interface representing a Json serializer for some object type.
 */
public interface JsonSerializer<T> {

	/**
	 * @param src the object that needs to be converted to Json.
	 * @param typeOfSrc the actual type of the source object.
	 * @return a JsonElement corresponding to the specified object.
	 */
	public JsonElement serialize (T src, Type typeOfSrc, JsonSerializationContext context);
}
