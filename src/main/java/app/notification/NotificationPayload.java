/*
 * Reads a push message's string map into the fields NotificationBuilder uses. Source id, type and
 * content url default to empty strings, so the key and url built from them are never null. Title,
 * body, thread id, image url and inbox type stay null when absent.
 */
package app.notification;

import java.util.Map;

public final class NotificationPayload {
    public final String body;
    public final String contentUrl;
    public final String imageUrl;
    public final String inboxType;
    public final String saId;
    public final String saType;
    public final String threadId;
    public final String title;

    public NotificationPayload(Map<String, String> data) {
        String id = data.get("sa_id");
        this.saId = id == null ? "" : id;
        String type = data.get("sa_type");
        this.saType = type == null ? "" : type;
        this.title = data.get("title");
        this.body = data.get("body");
        String url = data.get("content_url");
        this.contentUrl = url == null ? "" : url;
        this.threadId = data.get("thread_id");
        this.imageUrl = data.get("image_url");
        this.inboxType = data.get("inbox_type");
    }
}
