/*
 * Declares the notification store contract and a process-wide way to reach it. getInstance passes
 * the Context to a SingletonHolder subclass, whose creator function, RepositoryCreator.instance,
 * builds the concrete repository. insertNotification takes a Kotlin Continuation, so from Kotlin
 * it is a suspending call.
 */
package com.wellazo.webwrapper.notification;

import android.content.Context;

import app.concurrency.SingletonHolder;
import app.entities.NotificationEntity;
import app.notification.NotificationForRemoving;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface NotificationRepository {
    RepositoryFactory Companion = RepositoryFactory.INSTANCE;

    Object insertNotification(NotificationForRemoving notification, Continuation continuation);

    List<NotificationEntity> getNotifications();

    void replaceAll(List<Long> localIds);

    static NotificationRepository getInstance(Context context) {
        return Companion.getInstance(context);
    }

    static final class RepositoryFactory extends SingletonHolder<NotificationRepository, Context> {
        public static final RepositoryFactory INSTANCE = new RepositoryFactory();

        public RepositoryFactory() {
            super(RepositoryCreator.instance);
        }
    }
}
