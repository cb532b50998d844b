/*
 * Implements MessageEventDao over session_events. getAll maps every row to a SessionEvent, while
 * insertAll and deleteAll each run in their own transaction. removeAllEvents runs its work through
 * RoomDatabaseKt.withTransaction, so that work shares one transaction. The insertion adapter and
 * clear query are built once in the constructor and reused by every call.
 */
package app.fentetec.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.UUIDUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.fentetec.entity.SessionEvent;

import com.fentetec.mobile.sdk.internal.database.SdkDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO of session_events; SuspendCallAdapter with kind 1 casts its target to this class.
 */
public final class SessionEventDaoImpl implements MessageEventDao {
    public final SdkDatabase database;
    public final EventInsertionAdapter insertionAdapter;
    public final EventClearQuery clearQuery;

    public SessionEventDaoImpl(SdkDatabase database) {
        this.database = database;
        this.insertionAdapter = new EventInsertionAdapter(this, database, 1);
        this.clearQuery = new EventClearQuery(database, 2);
    }

    @Override
    public Object getAll(Continuation<? super List<SessionEvent>> continuation) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM session_events", 0);
        CancellationSignal signal = DBUtil.createCancellationSignal();
        // false means a plain read outside a transaction; the signal lets a cancelled coroutine
        // stop the query.
        return CoroutinesRoom.execute(database, false, signal, () -> {
            Cursor cursor = DBUtil.query(database, query, false, null);
            try {
                // Pre-sized to the row count so the list does not grow while it is filled.
                List<SessionEvent> events = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    String code = cursor.getString(cursor.getColumnIndexOrThrow("code"));
                    int valueIndex = cursor.getColumnIndexOrThrow("value");
                    // The id comes back from its stored blob as a UUID. The stored code is a name,
                    // and its 1-based position in CODES becomes the int: APP_OPEN gives 1,
                    // MESSAGE_IN_APP_TAP gives 6, and an unknown name gives -1 + 1 = 0. value is
                    // checked with isNull, so SQL NULL stays null rather than becoming a number.
                    events.add(new SessionEvent(UUIDUtil.convertByteToUUID(cursor.getBlob(cursor.getColumnIndexOrThrow("id"))),
                            cursor.getLong(cursor.getColumnIndexOrThrow("date")),
                            Arrays.asList(SessionEvent.CODES).indexOf(code) + 1,
                            cursor.getString(cursor.getColumnIndexOrThrow("session_hash")),
                            cursor.getString(cursor.getColumnIndexOrThrow("notification_id")),
                            cursor.getString(cursor.getColumnIndexOrThrow("notification_action")),
                            cursor.getString(cursor.getColumnIndexOrThrow("message_id")),
                            cursor.isNull(valueIndex) ? null : cursor.getLong(valueIndex)));
                }
                return events;
            } finally {
                // Runs even when mapping throws, so the cursor is closed and the pooled query is
                // returned.
                cursor.close();
                query.release();
            }
        }, continuation);
    }

    @Override
    public Object insertAll(List<SessionEvent> events, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, () -> {
            database.beginTransaction();
            try {
                // The whole list goes in one transaction, so a failure part way leaves none of the
                // events inserted.
                insertionAdapter.insert(events);
                database.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                database.endTransaction();
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, () -> {
            // The statement is taken from the clear query and, in the finally block, handed back
            // even when the delete throws.
            SupportSQLiteStatement statement = clearQuery.acquire();
            database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                database.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                database.endTransaction();
                clearQuery.release(statement);
            }
        }, continuation);
    }

    @Override
    public Object removeAllEvents(Continuation<? super List<SessionEvent>> continuation) {
        // The SuspendCallAdapter work runs inside a single Room transaction, and its result is
        // returned as this call's result.
        return RoomDatabaseKt.withTransaction(database, new SuspendCallAdapter(this, 1), continuation);
    }
}
