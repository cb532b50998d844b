package sa.obtedex;

import org.json.JSONObject;

/**
 * Define response data shape.
 */
public final class DataResponse {
  /**
   * Both fields are public, mutable and start as null.
   */
  public JSONObject jsonData;
  public String[] keys;

}
