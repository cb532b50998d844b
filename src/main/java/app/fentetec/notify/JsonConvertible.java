/*
 * Contract for values that can render themselves as a JSONObject and reset their contents.
 */
package app.fentetec.notify;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonConvertible<T> {
    public JSONObject toJson()
            throws JSONException;

    public void clear();
}
