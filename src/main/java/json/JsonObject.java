package json;

import jsonutil.ObjectMap;

/** A JSON object: name-value pairs whose names are strings and whose values are other
 * {@link JsonElement}s. A {@code null} value added through {@link #addProperty(String, String)}
 * is stored as {@link JsonNull#INSTANCE}.
 */
public final class JsonObject extends JsonElement {

	/**
	 * Keyed by property name; adding a name that is already present replaces its value.
	 */
	public final ObjectMap<String, JsonElement> members = new ObjectMap<String, JsonElement>();

	/** @param property name of the element to add.
	 * @param primitive the property value. */
	public final void addProperty (String property, String primitive) {
		// A null string is stored as the shared JsonNull, never as a Java null.
		JsonElement value = primitive == null ? JsonNull.INSTANCE : new JsonPrimitive(primitive);
		members.put(property, value == null ? JsonNull.INSTANCE : value);
	}

	/** Returns true if obj is a JsonObject with equal members. */
	public final boolean equals (Object obj) {
		// Equality is delegated to the member maps, which hashCode below also uses.
		return obj == this || (obj instanceof JsonObject && ((JsonObject)obj).members.equals(members));
	}

	public final int hashCode () {
		return members.hashCode();
	}

}
