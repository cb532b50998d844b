/*
 * Serves the delegate for any requested type whose raw class is assignable to baseType, wrapped so
 * that every read checks its result. A non-null read value that is not an instance of the
 * requested raw type causes a JsonSyntaxException naming both classes. Writes go straight to the
 * delegate. Unrelated types get null from a.
 */
package app.json.adapters;

import com.google.gson.JsonSyntaxException;

import json.x_2;
import json.y_2;

public final class TypeCheckedAdapterFactory implements y_2
{
    public final Class baseType;
    public final x_2 delegate;

    @Override
    public final <T2> x_2<T2> a(eb.j_2 gson, kb.a_2<T2> type) {
        Class<? super T2> rawType = type.getRawType();

        // For example, with baseType Number, a request for Integer passes, while a request for
        // String returns null.
        if (!this.baseType.isAssignableFrom(rawType)) {
            return null;
        }

        return (x_2<T2>) new x_2<Object>() {

            @Override
            public final Object a(lb.a_2 in) {
                Object object = TypeCheckedAdapterFactory.this.delegate.a(in);
                // For example, if Integer was requested but the delegate read a Long, this throws
                // "Expected a java.lang.Integer but was java.lang.Long"; a null result is returned
                // without a check.
                if (object != null && !rawType.isInstance(object)) {
                    StringBuilder message = android.support.v4.media.b_2.j("Expected a ");
                    message.append(rawType.getName());
                    message.append(" but was ");
                    message.append(object.getClass().getName());
                    throw new JsonSyntaxException(message.toString());
                }
                return object;
            }

            @Override
            public final void b(lb.b_2 out, Object object) {
                // Writes are not type-checked; the object goes to the delegate unchanged.
                TypeCheckedAdapterFactory.this.delegate.b(out, object);
            }
        };
    }

    @Override
    public final String toString() {
        // Builds a text such as Factory[typeHierarchy=java.lang.Number,adapter=...] from the base
        // type name and the delegate's own toString.
        StringBuilder description = android.support.v4.media.b_2.j("Factory[typeHierarchy=");
        description.append(this.baseType.getName());
        description.append(",adapter=");
        description.append(this.delegate);
        description.append("]");

        return description.toString();
    }

    public TypeCheckedAdapterFactory(Class baseType, x_2 delegate) {
        this.baseType = baseType;
        this.delegate = delegate;
    }
}
