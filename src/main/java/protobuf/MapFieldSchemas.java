/*
 * When the class loads, tries to build the full map field schema by reflection, ignoring any
 * failure, then creates a plain MapFieldSchema. schemaVersion stays 0.
 */
package protobuf;

public final class MapFieldSchemas {
    public static final int schemaVersion;

    static {
        schemaVersion = 0;
        try {
            MapFieldSchema mapFieldSchema = (MapFieldSchema) Class.forName("com.google.protobuf.MapFieldSchemaFull").getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
        } catch (Exception unused) {
            // the full schema is optional
        }
        new MapFieldSchema();
    }
}
