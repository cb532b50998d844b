/*
 * Declares three abstract DAO getters for a subclass to supply, and wraps each in a final accessor
 * with a shorter name that only delegates to it. Callers can use deviceDao, eventDao and
 * customEventDao without touching the getters.
 */
package com.fentetec.mobile.sdk.internal.database;

import androidx.room.RoomDatabase;

import app.fentetec.dao.DeviceDao;
import app.fentetec.dao.EventDao;
import app.fentetec.dao.MessageEventDao;

/**
 * The SDK's Room database (tables device, session_events, custom_events); SdkDatabase_Impl builds it.
 */
public abstract class SdkDatabase extends RoomDatabase {
    public abstract DeviceDao getDeviceDao();

    public abstract MessageEventDao getSessionEventDao();

    public abstract EventDao getCustomEventDao();

    public final DeviceDao deviceDao() {
        return getDeviceDao();
    }

    /**
     * eventDao returns the session event DAO, whose type is MessageEventDao.
     */
    public final MessageEventDao eventDao() {
        return getSessionEventDao();
    }

    public final EventDao customEventDao() {
        return getCustomEventDao();
    }
}
