/*
 * Reads source id and type from a message map, and defaults each to an empty string when it is
 * missing.
 */
package app.notification;

import java.util.Map;

public final class SaIdentifier {
    public final String saId;
    public final String saType;

    public SaIdentifier(Map<String, String> data) {
        String id = data.get("sa_id");
        this.saId = id == null ? "" : id;
        String type = data.get("sa_type");
        this.saType = type != null ? type : "";
    }
}
