/*
 * Room database implementation over three tables: device, session_events and custom_events.
 * createOpenHelper builds a RoomOpenHelper whose delegate creates the tables on a new file. The
 * delegate checks an existing file's columns against the expected lists, and on open it records
 * the database with the invalidation tracker before registered callbacks see it. Each DAO getter
 * builds its DAO lazily, once, and every DAO shares this database object. clearAllTables empties
 * all three tables in one transaction and then compacts the file; the schema version is 1 and no
 * auto-migrations are declared.
 */
package com.fentetec.mobile.sdk.internal.database;

import android.content.Context;

import app.fentetec.dao.CustomEventDaoImpl;
import app.fentetec.dao.DeviceDao;
import app.fentetec.dao.DeviceDaoImpl;
import app.fentetec.dao.EventDao;
import app.fentetec.dao.MessageEventDao;
import app.fentetec.dao.SessionEventDaoImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class SdkDatabase_Impl extends SdkDatabase {
    /**
     * Each DAO field stays null until its getter first runs; being volatile lets the getter's
     * unlocked read see a fully built instance published by another thread.
     */
    public volatile DeviceDaoImpl _deviceDao;
    public volatile SessionEventDaoImpl _sessionEventDao;
    public volatile CustomEventDaoImpl _customEventDao;

    @Override
    public final void clearAllTables() {
        // Rejects calls made on the main thread, since the deletes and the VACUUM below block on
        // disk I/O.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // The three deletes share one transaction, so a failure partway through rolls all of
            // them back: endTransaction commits only if setTransactionSuccessful was reached.
            beginTransaction();
            db.execSQL("DELETE FROM `device`");
            db.execSQL("DELETE FROM `session_events`");
            db.execSQL("DELETE FROM `custom_events`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // A full WAL checkpoint copies the committed deletes into the main database file; the
            // returned cursor is closed at once because only the side effect is needed.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot VACUUM inside a transaction, so compaction is skipped when an outer
            // transaction is still open, for example when clearAllTables was called from within
            // one; the file then keeps its freed pages.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // The schema has no FTS shadow tables and no views, so both maps are empty and the tracker
        // watches only the three named tables, notifying observers after writes to them.
        HashMap shadowTables = new HashMap<>(0);
        HashMap viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, shadowTables, viewTables, "device", "session_events", "custom_events");
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate's argument 1 is the schema version; the two strings passed after the
        // delegate are the hashes RoomOpenHelper compares with the row stored in room_master_table
        // to decide whether an existing file matches this schema.
        RoomOpenHelper openHelperCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public final void createAllTables(SupportSQLiteDatabase db) {
                // Column names, types, nullability and primary keys here must match the TableInfo
                // expectations in onValidateSchema exactly, or validation reports a mismatch for
                // that table.
                db.execSQL("CREATE TABLE IF NOT EXISTS `device` (`device_id` TEXT NOT NULL, `token` TEXT, `notifications_enabled` INTEGER NOT NULL, PRIMARY KEY(`device_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `session_events` (`id` BLOB NOT NULL, `date` INTEGER NOT NULL, `code` TEXT NOT NULL, `session_hash` TEXT, `notification_id` TEXT, `notification_action` TEXT, `message_id` TEXT, `value` INTEGER, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `custom_events` (`id` BLOB NOT NULL, `date` INTEGER NOT NULL, `name` TEXT NOT NULL, `source` TEXT, `vars` TEXT, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE overwrites the row with the same id, so the table keeps a
                // single identity row even if this statement runs more than once.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd10f0995a547248b84516ff1da45a73d')");
            }

            @Override
            public final void dropAllTables(SupportSQLiteDatabase db) {
                // Only the three entity tables are dropped; room_master_table stays, and
                // createAllTables overwrites its row when the tables are created again.
                db.execSQL("DROP TABLE IF EXISTS `device`");
                db.execSQL("DROP TABLE IF EXISTS `session_events`");
                db.execSQL("DROP TABLE IF EXISTS `custom_events`");
                List callbacks = SdkDatabase_Impl.this.mCallbacks;
                if (callbacks != null) {
                    int size = callbacks.size();
                    for (int i = 0; i < size; i++) {
                        SdkDatabase_Impl.this.mCallbacks.get(i).getClass();
                    }
                }
            }

            @Override
            public final void onCreate(SupportSQLiteDatabase db) {
                List callbacks = SdkDatabase_Impl.this.mCallbacks;
                if (callbacks != null) {
                    int size = callbacks.size();
                    for (int i = 0; i < size; i++) {
                        SdkDatabase_Impl.this.mCallbacks.get(i).getClass();
                    }
                }
            }

            @Override
            public final void onOpen(SupportSQLiteDatabase db) {
                // mDatabase is set before the invalidation tracker is initialised and before any
                // callback runs, so code reached from either already sees the open database.
                SdkDatabase_Impl.this.mDatabase = db;
                SdkDatabase_Impl.this.internalInitInvalidationTracker(db);
                List callbacks = SdkDatabase_Impl.this.mCallbacks;
                if (callbacks != null) {
                    int size = callbacks.size();
                    for (int i = 0; i < size; i++) {
                        SdkDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Each TableInfo.Column takes the name, declared type, NOT NULL flag, 1-based
                // primary-key position (0 when not part of the key), default value and a source
                // flag; for example device_id is TEXT, NOT NULL and the first key column, while
                // token may be null.
                HashMap deviceColumns = new HashMap<>(3);
                deviceColumns.put("device_id", new TableInfo.Column("device_id", "TEXT", true, 1, null, 1));
                deviceColumns.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, 1));
                deviceColumns.put("notifications_enabled", new TableInfo.Column("notifications_enabled", "INTEGER", true, 0, null, 1));
                HashSet deviceForeignKeys = new HashSet<>(0);
                HashSet deviceIndices = new HashSet<>(0);
                TableInfo deviceExpected = new TableInfo("device", deviceColumns, deviceForeignKeys, deviceIndices);
                // TableInfo.read inspects the live table; any difference in columns, foreign keys
                // or indices makes equals false, and the result carries both descriptions so the
                // mismatch can be read from the error.
                TableInfo deviceFound = TableInfo.read(db, "device");
                if (!deviceExpected.equals(deviceFound)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "device(com.fentetec.mobile.sdk.internal.database.data.DeviceData).\n Expected:\n" + deviceExpected
                            + "\n Found:\n" + deviceFound);
                }
                // Checks stop at the first table that does not match, so session_events is only
                // read once device has passed, and custom_events only after both.
                HashMap sessionEventColumns = new HashMap<>(8);
                sessionEventColumns.put("id", new TableInfo.Column("id", "BLOB", true, 1, null, 1));
                sessionEventColumns.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
                sessionEventColumns.put("code", new TableInfo.Column("code", "TEXT", true, 0, null, 1));
                sessionEventColumns.put("session_hash", new TableInfo.Column("session_hash", "TEXT", false, 0, null, 1));
                sessionEventColumns.put("notification_id", new TableInfo.Column("notification_id", "TEXT", false, 0, null, 1));
                sessionEventColumns.put("notification_action", new TableInfo.Column("notification_action", "TEXT", false, 0, null, 1));
                sessionEventColumns.put("message_id", new TableInfo.Column("message_id", "TEXT", false, 0, null, 1));
                sessionEventColumns.put("value", new TableInfo.Column("value", "INTEGER", false, 0, null, 1));
                HashSet sessionEventForeignKeys = new HashSet<>(0);
                HashSet sessionEventIndices = new HashSet<>(0);
                TableInfo sessionEventExpected = new TableInfo("session_events", sessionEventColumns, sessionEventForeignKeys, sessionEventIndices);
                TableInfo sessionEventFound = TableInfo.read(db, "session_events");
                if (!sessionEventExpected.equals(sessionEventFound)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "session_events(com.fentetec.mobile.sdk.internal.database.data.SessionEvent).\n Expected:\n"
                            + sessionEventExpected + "\n Found:\n" + sessionEventFound);
                }
                HashMap customEventColumns = new HashMap<>(5);
                customEventColumns.put("id", new TableInfo.Column("id", "BLOB", true, 1, null, 1));
                customEventColumns.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
                customEventColumns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                customEventColumns.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, 1));
                customEventColumns.put("vars", new TableInfo.Column("vars", "TEXT", false, 0, null, 1));
                HashSet customEventForeignKeys = new HashSet<>(0);
                HashSet customEventIndices = new HashSet<>(0);
                TableInfo customEventExpected = new TableInfo("custom_events", customEventColumns, customEventForeignKeys, customEventIndices);
                TableInfo customEventFound = TableInfo.read(db, "custom_events");
                if (!customEventExpected.equals(customEventFound)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "custom_events(com.fentetec.mobile.sdk.internal.database.data.CustomEvent).\n Expected:\n"
                            + customEventExpected + "\n Found:\n" + customEventFound);
                }
                // Reached only when all three tables match their expected layouts.
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            @Override
            public final void onPostMigrate(SupportSQLiteDatabase db) {}

            @Override
            public final void onPreMigrate(SupportSQLiteDatabase db) {
                // FTS sync triggers are dropped before any migration runs; this schema declares no
                // FTS tables of its own.
                DBUtil.dropFtsSyncTriggers(db);
            }
        }, "d10f0995a547248b84516ff1da45a73d", "49617891a84754570f745381782c74a7");
        Context context = configuration.context;
        String name = configuration.name;
        // The SQLite helper is built by the factory carried in the Room configuration, with the
        // RoomOpenHelper as its callback, so the context and database file name both come from
        // that configuration.
        SupportSQLiteOpenHelper.Configuration openHelperConfiguration = new SupportSQLiteOpenHelper.Configuration(context, name, openHelperCallback, false, false);
        return configuration.sqliteOpenHelperFactory.create(openHelperConfiguration);
    }

    /**
     * The field holds a DeviceDaoImpl. The volatile read skips the lock once
     * the field is set. The second check inside synchronized stops two threads from each building
     * an instance.
     */
    @Override
    public final DeviceDaoImpl getDeviceDao() {
        if (_deviceDao != null) {
            return _deviceDao;
        }
        synchronized (this) {
            if (_deviceDao == null) {
                _deviceDao = new DeviceDaoImpl(this);
            }
            return _deviceDao;
        }
    }

    /**
     * Same double-checked lazy creation as getDeviceDao: at most one SessionEventDaoImpl per
     * database, returned to every caller.
     */
    @Override
    public final SessionEventDaoImpl getSessionEventDao() {
        if (_sessionEventDao != null) {
            return _sessionEventDao;
        }
        synchronized (this) {
            if (_sessionEventDao == null) {
                _sessionEventDao = new SessionEventDaoImpl(this);
            }
            return _sessionEventDao;
        }
    }

    /**
     * Same double-checked lazy creation: at most one CustomEventDaoImpl per database, returned to
     * every caller.
     */
    @Override
    public final CustomEventDaoImpl getCustomEventDao() {
        if (_customEventDao != null) {
            return _customEventDao;
        }
        synchronized (this) {
            if (_customEventDao == null) {
                _customEventDao = new CustomEventDaoImpl(this);
            }
            return _customEventDao;
        }
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Each listed DAO type maps to an empty list, so none of them requires a type converter
        // class to be supplied.
        HashMap map = new HashMap<>();
        map.put(DeviceDao.class, Collections.emptyList());
        map.put(MessageEventDao.class, Collections.emptyList());
        map.put(EventDao.class, Collections.emptyList());
        return map;
    }

    @Override
    public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto-migrations are declared, so the spec map is not consulted and the returned list
        // is empty.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    public SdkDatabase_Impl() {
        super();
    }
}
