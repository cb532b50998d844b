package com.fentetec.mobile.sdk;

import android.os.Bundle;

/** The data of an SDK push: notification id "_nid", title, alert, category, channel, URL "_u", message "mid". */
public final class NotificationBundle {
    public static final String c = "NotificationBundle";
    public final Bundle a;
    public final Bundle bundle;
    public Bundle b;

    public NotificationBundle(Bundle data) {
        this.a = data;
        this.bundle = data;
    }

    public final String a(String key) {
        return a.getString(key);
    }

    /** The request code of one action button of this notification. */
    public final int b(String actionTitle) {
        return (c() + actionTitle).hashCode();
    }

    /** The id the notification is posted under. */
    public final int c() {
        String id = a("_nid");
        return id == null ? 0 : id.hashCode();
    }

    public final String d() {
        return a("alert");
    }

    public final String f() {
        return a("category");
    }

    public final String g() {
        return a("channel_id");
    }

    public final String j() {
        return a("title");
    }

    public final String getTappedUrl() {
        return a("_u");
    }
}
