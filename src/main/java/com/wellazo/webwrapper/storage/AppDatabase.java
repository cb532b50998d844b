/*
 * Abstract Room database exposing the notification DAO, with a shared Companion, a SingletonHolder
 * that builds the single instance from a Context through DatabaseFactory.INSTANCE.
 */
package com.wellazo.webwrapper.storage;

import android.content.Context;

import androidx.room.RoomDatabase;

import app.concurrency.SingletonHolder;
import app.storage.NotificationDao;

public abstract class AppDatabase extends RoomDatabase {

    public static final Companion Companion = new Companion();

    public abstract NotificationDao getNotificationDao();

    public static final class Companion extends SingletonHolder<AppDatabase, Context> {
        public Companion() {
            super(DatabaseFactory.INSTANCE);
        }
    }
}
