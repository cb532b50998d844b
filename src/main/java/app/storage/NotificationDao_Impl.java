/*
 * Backs the notification_for_removing table in three ways. The insertion adapter built in the
 * constructor binds an entity's three columns into one INSERT OR ABORT statement, and insert runs
 * it in a transaction through Room's coroutine support. getAll maps every cursor row back to a
 * NotificationEntity, and saveAll builds a DELETE with one placeholder per local id. getAll and
 * saveAll block the caller and first assert they are not inside a suspending transaction. Cursors,
 * pooled queries and transactions are closed in finally blocks, so a thrown exception still
 * releases them.
 */
package app.storage;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.entities.NotificationEntity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room's implementation of NotificationDao, in the form its compiler writes (AppDatabase_Impl
 * creates it).
 */
public final class NotificationDao_Impl implements NotificationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<NotificationEntity> __insertionAdapterOfNotificationEntity;

  public NotificationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter compiles its INSERT once and reuses it for each insert; bind fills the
    // positional placeholders in column order.
    this.__insertionAdapterOfNotificationEntity = new EntityInsertionAdapter<NotificationEntity>(__db) {
      @Override
      protected String createQuery() {
        // With OR ABORT, a constraint clash such as a duplicate _id fails the statement and
        // throws, and insert's transaction then ends without being marked successful.
        return "INSERT OR ABORT INTO `notification_for_removing` (`content_id`,`content_type`,`_id`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, NotificationEntity entity) {
        statement.bindString(1, entity.getContentId());
        statement.bindString(2, entity.getContentType());
        // A null local id is bound as SQL NULL; passing it to bindLong would unbox null and throw.
        if (entity.getLocalId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getLocalId());
        }
      }
    };
  }

  @Override
  public Object insert(final NotificationEntity entity, final Continuation<? super Unit> $completion) {
    // The true flag runs the block as transactional work, and returning Unit completes the
    // suspending call.
    return CoroutinesRoom.execute(__db, true, () -> {
      __db.beginTransaction();
      try {
        __insertionAdapterOfNotificationEntity.insert(entity);
        __db.setTransactionSuccessful();
        return Unit.INSTANCE;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public List<NotificationEntity> getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM notification_for_removing", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "content_id");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      // Sized to the row count, so an empty table gives an empty list, not null.
      final List<NotificationEntity> _result = new ArrayList<NotificationEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // getLong would read a NULL column as 0, so the null check keeps a missing id as null.
        final Long _tmpLocalId = _cursor.isNull(_cursorIndexOfLocalId) ? null : _cursor.getLong(_cursorIndexOfLocalId);
        _result.add(new NotificationEntity(_cursor.getString(_cursorIndexOfContentId), _cursor.getString(_cursorIndexOfContentType), _tmpLocalId));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void saveAll(final List<Long> localIds) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM notification_for_removing WHERE _id IN (");
    // One placeholder per id: three ids give "IN (?,?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, localIds.size());
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    // SQLite parameter indexes start at 1.
    int _argIndex = 1;
    for (Long _item : localIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // The delete runs in its own transaction, so all matching rows go in one committed step.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
