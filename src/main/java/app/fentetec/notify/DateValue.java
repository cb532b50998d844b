/*
 * Wraps a nullable Date as a JsonConvertible whose JSON form has a "type" of "date" and a "value"
 * in whole seconds since the epoch, or JSON null after clear or when built with null.
 */
package app.fentetec.notify;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class DateValue implements JsonConvertible<Date> {

  @Override
  public JSONObject toJson() throws JSONException {
    JSONObject jSONObject = new JSONObject();
    String str = "value";
    Date date = this.value;
    // Integer division truncates the milliseconds, so a time of 1999 ms is written as 1.
    jSONObject.put(str, date != null ? Long.valueOf(date.getTime() / 1000) : JSONObject.NULL);
    jSONObject.put("type", "date");
    return jSONObject;
  }

  public Date value;

  public DateValue(Date date) {
    this.value = date;
  }

  @Override
  public void clear() {
    this.value = null;
  }
}
