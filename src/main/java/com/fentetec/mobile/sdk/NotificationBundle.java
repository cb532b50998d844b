package com.fentetec.mobile.sdk;

import android.os.Bundle;

/** The data of an SDK push: notification id "_nid", title, alert, category, channel, URL "_u", message "mid". */
public final class NotificationBundle {
    public static final String TAG = "NotificationBundle";
    public final Bundle data;
    public final Bundle bundle;
    public Bundle remoteInputResults;

    public NotificationBundle(Bundle data) {
        this.data = data;
        this.bundle = data;
    }

    public final String getString(String key) {
        return data.getString(key);
    }

    /** The request code of one action button of this notification. */
    public final int getActionRequestCode(String actionTitle) {
        return (getNotificationId() + actionTitle).hashCode();
    }

    /** The id the notification is posted under. */
    public final int getNotificationId() {
        String id = getString("_nid");
        return id == null ? 0 : id.hashCode();
    }

    public final String getAlert() {
        return getString("alert");
    }

    public final String getCategory() {
        return getString("category");
    }

    public final String getChannelId() {
        return getString("channel_id");
    }

    public final String getTitle() {
        return getString("title");
    }

    public final String getTappedUrl() {
        return getString("_u");
    }
}
