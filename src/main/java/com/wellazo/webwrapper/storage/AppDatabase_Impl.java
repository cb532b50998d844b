/*
 * Room database implementation at schema version 1 with one table, notification_for_removing.
 * createOpenHelper wraps a delegate that creates, drops, validates and opens the schema in a
 * RoomOpenHelper, then hands it to the configured SQLite helper factory. onOpen publishes the
 * opened database and starts the invalidation tracker, which watches only that table.
 * clearAllTables empties the table and compacts the file. getNotificationDao lazily builds one DAO
 * per database instance, which all callers share.
 */
package com.wellazo.webwrapper.storage;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.storage.NotificationDao;
import app.storage.NotificationDao_Impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that the unlocked read in getNotificationDao sees a DAO fully published by another
   * thread.
   */
  public volatile NotificationDao_Impl _notificationDao;

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 given to the delegate is the schema version. The two hash strings passed after it let
    // RoomOpenHelper tell whether an existing file matches this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // content_id and content_type are required. _id is the autoincrement key, which SQLite
        // fills when a row is inserted with it null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notification_for_removing` (`content_id` TEXT NOT NULL, `content_type` TEXT NOT NULL, `_id` INTEGER PRIMARY KEY AUTOINCREMENT)");
        // The master table keeps a single row, id 42, holding the identity hash, which
        // RoomOpenHelper compares on open to detect a schema mismatch.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'de277498fda63ebb0c4d9b628dc98d6b')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on a destructive migration. After dropping the table, each registered callback is
        // told, so it can react before the tables are recreated.
        _db.execSQL("DROP TABLE IF EXISTS `notification_for_removing`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before the tracker is set up and the callbacks run, so they can already use the
        // open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Called before a migration runs, and drops any FTS sync triggers present in the file.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // Expected layout as the entity defines it. Both text columns are NOT NULL and not keys,
        // _id is nullable at primary key position 1, and there are no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsNotificationForRemoving = new HashMap<String, TableInfo.Column>(3);
        _columnsNotificationForRemoving.put("content_id", new TableInfo.Column("content_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationForRemoving.put("content_type", new TableInfo.Column("content_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationForRemoving.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotificationForRemoving = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotificationForRemoving = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotificationForRemoving = new TableInfo("notification_for_removing", _columnsNotificationForRemoving, _foreignKeysNotificationForRemoving, _indicesNotificationForRemoving);
        // Reads the real layout from the file. Any difference, including a missing table, fails
        // validation with a message that prints both layouts.
        final TableInfo _existingNotificationForRemoving = TableInfo.read(_db, "notification_for_removing");
        if (! _infoNotificationForRemoving.equals(_existingNotificationForRemoving)) {
          return new RoomOpenHelper.ValidationResult(false, "notification_for_removing(com.wellazo.webwrapper.storage.notification.NotificationForRemovingEntity).\n"
                  + " Expected:\n" + _infoNotificationForRemoving + "\n"
                  + " Found:\n" + _existingNotificationForRemoving);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "de277498fda63ebb0c4d9b628dc98d6b", "d1adc454c8f29b61694c4d0e71c5b24d");
    // The helper gets the database name and this callback. The factory from the configuration
    // supplies the actual SQLite implementation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so the tracker observes only notification_for_removing.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "notification_for_removing");
  }

  @Override
  public final void clearAllTables() {
    // Fails fast on the main thread, because the delete, checkpoint and VACUUM all block on disk
    // I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `notification_for_removing`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even if the delete throws, so the transaction is never left open.
      super.endTransaction();
      // Flushes the write-ahead log into the main database file before compacting.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO needs no type converters.
    _typeConvertersMap.put(NotificationDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    // No auto-migration specs or auto-migrations are declared.
    return _autoMigrationSpecsSet;
  }

  @Override
  public final List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public final NotificationDao getNotificationDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside the lock stops two threads from each building one.
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      synchronized(this) {
        if(_notificationDao == null) {
          _notificationDao = new NotificationDao_Impl(this);
        }
        return _notificationDao;
      }
    }
  }
}
