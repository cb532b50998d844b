package com.fentetec.mobile.sdk.internal.database;

import android.content.Context;

import app.fentetec.dao.CustomEventDaoImpl;
import app.fentetec.dao.DeviceDao;
import app.fentetec.dao.DeviceDaoImpl;
import app.fentetec.dao.EventDao;
import app.fentetec.dao.MessageEventDao;
import app.fentetec.dao.SessionEventDaoImpl;

import ge.d0_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import p1.h_2;
import p1.o_2;
import p1.y_2;

public final class SdkDatabase_Impl extends SdkDatabase {
    public volatile DeviceDaoImpl _sessionDao;
    public volatile SessionEventDaoImpl _messageDao;
    public volatile CustomEventDaoImpl _eventDao;

    @Override
    public final void clearAllTables() {
        // Clearing is blocking database work and is refused on the main thread.
        assertNotMainThread();
        t1.b_2 db = getOpenHelper().H();
        try {
            // All three DELETEs share one transaction. If any of them throws,
            // setTransactionSuccessful is skipped.
            beginTransaction();
            db.j("DELETE FROM `device`");
            db.j("DELETE FROM `session_events`");
            db.j("DELETE FROM `custom_events`");
            setTransactionSuccessful();
        } finally {
            // The checkpoint and VACUUM run only after endTransaction, because SQLite refuses
            // VACUUM inside an open transaction. They run even when a DELETE failed.
            endTransaction();
            tracing.K("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.a0()) {
                db.j("VACUUM");
            }
        }
    }

    @Override
    public final o_2 createInvalidationTracker() {
        // The table names here must match the tables created in createAllTables.
        HashMap shadowTables = new HashMap<>(0);
        HashMap viewTables = new HashMap<>(0);
        return new o_2(this, shadowTables, viewTables, "device", "session_events", "custom_events");
    }

    @Override
    public final t1.c_2 createOpenHelper(h_2 configuration) {
        y_2 openHelperCallback = new y_2(configuration, new y_2.a_2(1) {
            @Override
            public final void createAllTables(t1.b_2 db) {
                // IF NOT EXISTS lets creation run against a file that already has these tables
                // without failing.
                db.j("CREATE TABLE IF NOT EXISTS `device` (`device_id` TEXT NOT NULL, `token` TEXT, `notifications_enabled` INTEGER NOT NULL, PRIMARY KEY(`device_id`))");
                db.j("CREATE TABLE IF NOT EXISTS `session_events` (`id` BLOB NOT NULL, `date` INTEGER NOT NULL, `code` TEXT NOT NULL, `session_hash` TEXT, `notification_id` TEXT, `notification_action` TEXT, `message_id` TEXT, `value` INTEGER, PRIMARY KEY(`id`))");
                db.j("CREATE TABLE IF NOT EXISTS `custom_events` (`id` BLOB NOT NULL, `date` INTEGER NOT NULL, `name` TEXT NOT NULL, `source` TEXT, `vars` TEXT, PRIMARY KEY(`id`))");
                db.j("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on a fixed id keeps a single row, so repeating creation
                // overwrites it. The hash written here must equal the first hash passed alongside
                // this callback.
                db.j("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd10f0995a547248b84516ff1da45a73d')");
            }

            @Override
            public final void dropAllTables(t1.b_2 db) {
                db.j("DROP TABLE IF EXISTS `device`");
                db.j("DROP TABLE IF EXISTS `session_events`");
                db.j("DROP TABLE IF EXISTS `custom_events`");
                List callbacks = SdkDatabase_Impl.this.mCallbacks;
                if (callbacks != null) {
                    int size = callbacks.size();
                    for (int i = 0; i < size; i++) {
                        SdkDatabase_Impl.this.mCallbacks.get(i).getClass();
                    }
                }
            }

            @Override
            public final void onCreate(t1.b_2 db) {
                List callbacks = SdkDatabase_Impl.this.mCallbacks;
                if (callbacks != null) {
                    int size = callbacks.size();
                    for (int i = 0; i < size; i++) {
                        SdkDatabase_Impl.this.mCallbacks.get(i).getClass();
                    }
                }
            }

            @Override
            public final void onOpen(t1.b_2 db) {
                // The database reference is stored before the tracker and the callbacks run.
                SdkDatabase_Impl.this.mDatabase = db;
                SdkDatabase_Impl.this.internalInitInvalidationTracker(db);
                List callbacks = SdkDatabase_Impl.this.mCallbacks;
                if (callbacks != null) {
                    int size = callbacks.size();
                    for (int i = 0; i < size; i++) {
                        SdkDatabase_Impl.this.mCallbacks.get(i).a(db);
                    }
                }
            }

            @Override
            public final y_2.b_2 onValidateSchema(t1.b_2 db) {
                // Each expected column must mirror the CREATE TABLE statement. The first number is
                // 1 only on the primary-key column, and the last flag follows NOT NULL.
                HashMap deviceColumns = new HashMap<>(3);
                deviceColumns.put("device_id", new r1.a_2.a_3(1, 1, "device_id", "TEXT", null, true));
                deviceColumns.put("token", new r1.a_2.a_3(0, 1, "token", "TEXT", null, false));
                deviceColumns.put("notifications_enabled", new r1.a_2.a_3(0, 1, "notifications_enabled", "INTEGER", null, true));
                HashSet deviceForeignKeys = new HashSet<>(0);
                HashSet deviceIndices = new HashSet<>(0);
                r1.a_2 deviceExpected = new r1.a_2("device", deviceColumns, deviceForeignKeys, deviceIndices);
                r1.a_2 deviceFound = r1.a_2.a(db, "device");
                // Validation stops at the first mismatching table, and the tables after it are not
                // checked. The failure text names the table and shows the expected and found
                // layouts.
                if (!deviceExpected.equals(deviceFound)) {
                    return new y_2.b_2(false,
                            "device(com.fentetec.mobile.sdk.internal.database.data.DeviceData).\n Expected:\n" + deviceExpected
                            + "\n Found:\n" + deviceFound);
                }
                HashMap sessionEventColumns = new HashMap<>(8);
                sessionEventColumns.put("id", new r1.a_2.a_3(1, 1, "id", "BLOB", null, true));
                sessionEventColumns.put("date", new r1.a_2.a_3(0, 1, "date", "INTEGER", null, true));
                sessionEventColumns.put("code", new r1.a_2.a_3(0, 1, "code", "TEXT", null, true));
                sessionEventColumns.put("session_hash", new r1.a_2.a_3(0, 1, "session_hash", "TEXT", null, false));
                sessionEventColumns.put("notification_id", new r1.a_2.a_3(0, 1, "notification_id", "TEXT", null, false));
                sessionEventColumns.put("notification_action", new r1.a_2.a_3(0, 1, "notification_action", "TEXT", null, false));
                sessionEventColumns.put("message_id", new r1.a_2.a_3(0, 1, "message_id", "TEXT", null, false));
                sessionEventColumns.put("value", new r1.a_2.a_3(0, 1, "value", "INTEGER", null, false));
                HashSet sessionEventForeignKeys = new HashSet<>(0);
                HashSet sessionEventIndices = new HashSet<>(0);
                r1.a_2 sessionEventExpected = new r1.a_2("session_events", sessionEventColumns, sessionEventForeignKeys, sessionEventIndices);
                r1.a_2 sessionEventFound = r1.a_2.a(db, "session_events");
                if (!sessionEventExpected.equals(sessionEventFound)) {
                    return new y_2.b_2(false,
                            "session_events(com.fentetec.mobile.sdk.internal.database.data.SessionEvent).\n Expected:\n"
                            + sessionEventExpected + "\n Found:\n" + sessionEventFound);
                }
                // Five entries, one per column of custom_events.
                HashMap customEventColumns = new HashMap<>(5);
                customEventColumns.put("id", new r1.a_2.a_3(1, 1, "id", "BLOB", null, true));
                customEventColumns.put("date", new r1.a_2.a_3(0, 1, "date", "INTEGER", null, true));
                customEventColumns.put("name", new r1.a_2.a_3(0, 1, "name", "TEXT", null, true));
                customEventColumns.put("source", new r1.a_2.a_3(0, 1, "source", "TEXT", null, false));
                customEventColumns.put("vars", new r1.a_2.a_3(0, 1, "vars", "TEXT", null, false));
                HashSet customEventForeignKeys = new HashSet<>(0);
                HashSet customEventIndices = new HashSet<>(0);
                r1.a_2 customEventExpected = new r1.a_2("custom_events", customEventColumns, customEventForeignKeys, customEventIndices);
                r1.a_2 customEventFound = r1.a_2.a(db, "custom_events");
                if (!customEventExpected.equals(customEventFound)) {
                    return new y_2.b_2(false,
                            "custom_events(com.fentetec.mobile.sdk.internal.database.data.CustomEvent).\n Expected:\n"
                            + customEventExpected + "\n Found:\n" + customEventFound);
                }
                // Reached only when all three tables match.
                return new y_2.b_2(true, null);
            }

            @Override
            public final void onPostMigrate(t1.b_2 db) {}

            @Override
            public final void onPreMigrate(t1.b_2 db) {
                k7.a_2.A(db);
            }
        }, "d10f0995a547248b84516ff1da45a73d", "49617891a84754570f745381782c74a7");
        Context context = configuration.a;
        String name = configuration.b;
        t1.c_2.b_2 openHelperConfiguration = new t1.c_2.b_2(context, name, openHelperCallback, false, false);
        return configuration.c.b(openHelperConfiguration);
    }

    /**
     * Despite the field name, this holds a DeviceDaoImpl. The volatile read skips the lock once
     * the field is set. The second check inside synchronized stops two threads from each building
     * an instance.
     */
    @Override
    public final DeviceDaoImpl getSessionDao() {
        if (_sessionDao != null) {
            return _sessionDao;
        }
        synchronized (this) {
            if (_sessionDao == null) {
                _sessionDao = new DeviceDaoImpl(this);
            }
            return _sessionDao;
        }
    }

    /**
     * Same double-checked pattern; the field holds a SessionEventDaoImpl.
     */
    @Override
    public final SessionEventDaoImpl getMessageDao() {
        if (_messageDao != null) {
            return _messageDao;
        }
        synchronized (this) {
            if (_messageDao == null) {
                _messageDao = new SessionEventDaoImpl(this);
            }
            return _messageDao;
        }
    }

    /**
     * Same double-checked pattern; the field holds a CustomEventDaoImpl.
     */
    @Override
    public final CustomEventDaoImpl getEventDao() {
        if (_eventDao != null) {
            return _eventDao;
        }
        synchronized (this) {
            if (_eventDao == null) {
                _eventDao = new CustomEventDaoImpl(this);
            }
            return _eventDao;
        }
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // The keys are the DAO interface types, and none of them needs a type converter.
        HashMap map = new HashMap<>();
        map.put(DeviceDao.class, Collections.emptyList());
        map.put(MessageEventDao.class, Collections.emptyList());
        map.put(EventDao.class, Collections.emptyList());
        return map;
    }

    @Override
    public final List<q1.a_2> getAutoMigrations(Map<Class<? extends d0_2>, d0_2> autoMigrationSpecs) {
        // Always empty, so no automatic migrations are offered.
        return Arrays.asList(new q1.a_2[0]);
    }

    @Override
    public final Set<Class<? extends d0_2>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    public SdkDatabase_Impl() {
        super();
    }
}
