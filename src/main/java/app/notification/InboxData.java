/*
 * Holds the "inbox_type" value from a message map, or null when it is absent.
 */
package app.notification;

import java.util.Map;

public final class InboxData {
    public final String inboxType;

    public InboxData(Map<String, String> data) {
        this.inboxType = data.get("inbox_type");
    }
}
