package com.fentetec.mobile.sdk;

import android.app.RemoteInput;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** A push category: the action buttons a notification of this category shows. */
public final class NotificationCategory {
    public final String id;
    public final List<a_2> b = new ArrayList<>();

    public NotificationCategory(String id) {
        this.id = id;
    }

    /** Adds an action titled title; its intent, when given, is started instead of opening the app. */
    public final void a(String title, Intent intent) {
        a_2 action = new a_2();
        action.a = intent;
        action.b = title;
        action.c = id;
        b.add(action);
    }

    /** One action button: intent, title, category id, reply input and PendingIntent flags. */
    public static final class a_2 {
        public Intent a;
        public CharSequence b;
        public String c;
        public RemoteInput d;
        public int f = 134217728;
    }
}
