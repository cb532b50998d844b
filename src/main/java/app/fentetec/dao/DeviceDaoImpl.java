/*
 * Implements DeviceDao through two helpers. read binds at most one string argument, runs the query
 * through CoroutinesRoom and maps only the first row. write compiles a statement, binds each
 * argument by its type and runs it in a transaction. Every DAO method is just one SQL string plus
 * either a row reader or an argument array.
 */
package app.fentetec.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fentetec.mobile.sdk.internal.database.SdkDatabase;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import model.DeviceEntity;

/**
 * Room DAO of the device table; its one row holds the device id, the push token and the stored
 * notification permission level.
 */
public final class DeviceDaoImpl implements DeviceDao {
    public final SdkDatabase database;

    public DeviceDaoImpl(SdkDatabase database) {
        this.database = database;
    }

    /**
     * A null argument means the SQL has no placeholder, so the query is acquired with 0 bind slots
     * instead of 1. Only the first row is mapped; an empty result returns null to the suspend
     * caller.
     */
    private <T> Object read(String sql, String argument, CursorReader<T> reader, Continuation<? super T> continuation) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, argument == null ? 0 : 1);
        if (argument != null) {
            query.bindString(1, argument);
        }
        // false means a plain read outside a transaction; the cancellation signal lets a cancelled
        // coroutine stop the query.
        return CoroutinesRoom.execute(database, false, DBUtil.createCancellationSignal(), () -> {
            Cursor cursor = DBUtil.query(database, query, false, null);
            try {
                return cursor.moveToFirst() ? reader.read(cursor) : null;
            } finally {
                // Runs even when the reader throws, so the cursor is closed and the pooled query
                // is handed back.
                cursor.close();
                query.release();
            }
        }, continuation);
    }

    /**
     * Bind positions are 1-based, so arguments[0] fills the first ?. An Integer binds as a long,
     * null binds as NULL, and any other object binds as its toString.
     */
    private Object write(String sql, Object[] arguments, Continuation<? super Unit> continuation) {
        Callable<Unit> callable = () -> {
            SupportSQLiteStatement statement = database.compileStatement(sql);
            for (int i = 0; i < arguments.length; i++) {
                Object argument = arguments[i];
                if (argument == null) {
                    statement.bindNull(i + 1);
                } else if (argument instanceof Integer) {
                    statement.bindLong(i + 1, (Integer) argument);
                } else {
                    statement.bindString(i + 1, argument.toString());
                }
            }
            // Commits only when executeUpdateDelete returns normally. If it throws,
            // setTransactionSuccessful is skipped and endTransaction rolls the change back.
            database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                database.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                database.endTransaction();
                statement.close();
            }
        };
        // true runs the callable inside a Room transaction context, so the write is serialized
        // with other transactions.
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }

    @Override
    public Object findDeviceById(String deviceId, Continuation<? super DeviceEntity> continuation) {
        // Columns are looked up by name because SELECT * fixes no order here; a missing column
        // throws. The entity constructor takes notifications_enabled first, then device_id, then
        // token.
        return read("SELECT * FROM device WHERE device_id = ?", deviceId, cursor -> new DeviceEntity(
                cursor.getInt(cursor.getColumnIndexOrThrow("notifications_enabled")),
                cursor.getString(cursor.getColumnIndexOrThrow("device_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("token"))), continuation);
    }

    @Override
    public Object insert(DeviceEntity device, Continuation<? super Unit> continuation) {
        // OR REPLACE makes a conflicting row be replaced instead of failing the insert.
        return write("INSERT OR REPLACE INTO `device` (`device_id`,`token`,`notifications_enabled`) VALUES (?,?,?)",
                new Object[]{device.getDeviceId(), device.getToken(), device.getNotificationsEnabled()}, continuation);
    }

    @Override
    public Object getDeviceId(Continuation<? super String> continuation) {
        // LIMIT 1 with no ORDER BY takes whichever row comes first, which works because the table
        // holds one row. Index 0 is the only selected column.
        return read("SELECT device_id FROM device LIMIT 1", null, cursor -> cursor.getString(0), continuation);
    }

    @Override
    public Object getToken(Continuation<? super String> continuation) {
        return read("SELECT token FROM device LIMIT 1", null, cursor -> cursor.getString(0), continuation);
    }

    @Override
    public Object setPushToken(String token, Continuation<? super Unit> continuation) {
        // There is no WHERE clause, so every row is updated and a null token is stored as NULL.
        // With an empty table nothing changes.
        return write("UPDATE device SET token = ?", new Object[]{token}, continuation);
    }

    @Override
    public Object getNotificationsEnabled(Continuation<? super Integer> continuation) {
        return read("SELECT notifications_enabled FROM device LIMIT 1", null, cursor -> cursor.getInt(0), continuation);
    }

    @Override
    public Object setNotificationsEnabled(int enabled, Continuation<? super Unit> continuation) {
        return write("UPDATE device SET notifications_enabled = ?", new Object[]{enabled}, continuation);
    }

    /**
     * Maps the current cursor row to a value; each read calls it at most once.
     */
    interface CursorReader<T> {
        T read(Cursor cursor);
    }
}
