package com.fentetec.mobile.sdk;

import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** A push category: the action buttons a notification of this category shows. */
public final class NotificationCategory {
    public final String id;
    public final List<Action> actions = new ArrayList<>();

    public NotificationCategory(String id) {
        this.id = id;
    }

    /** Adds an action titled title; its intent, when given, is started instead of opening the app. */
    public final void addAction(String title, Intent intent) {
        Action action = new Action();
        action.intent = intent;
        action.title = title;
        action.categoryId = id;
        actions.add(action);
    }

    /** One action button: intent, title, category id, reply input and PendingIntent flags. */
    public static final class Action {
        public Intent intent;
        public CharSequence title;
        public String categoryId;
        public RemoteInput remoteInput;
        public int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
