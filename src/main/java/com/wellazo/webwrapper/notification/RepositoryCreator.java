/*
 * Supplies the one-argument creator that the repository SingletonHolder runs: it casts its
 * argument to Context, fetches the AppDatabase instance for it, and wraps that database's
 * notification DAO in app.notification.NotificationRepository.
 */
package com.wellazo.webwrapper.notification;

import android.content.Context;

import com.wellazo.webwrapper.storage.AppDatabase;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class RepositoryCreator extends Lambda implements Function1 {
    public static final RepositoryCreator instance = new RepositoryCreator();

    public RepositoryCreator() {
        super(1);
    }

    @Override
    public final Object invoke(Object context) {
        AppDatabase database = AppDatabase.Companion.getInstance((Context) context);
        return new app.notification.NotificationRepository(database.getNotificationDao());
    }
}
