/*
 * Reads and writes the custom_events table through Room, running each operation as a coroutine on
 * the given database. getAll maps each row to a CustomEvent, turning the id blob back into a UUID
 * and the stored source name back into a number. insertAll and deleteAll each run in their own
 * transaction, using the insertion adapter and the shared delete statement built once in the
 * constructor. removeAllEvents hands the interface default implementation to withTransaction, so
 * that whole call runs in one transaction.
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

import app.fentetec.entity.CustomEvent;

import com.fentetec.mobile.sdk.internal.database.SdkDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class CustomEventDaoImpl implements EventDao {
    public final SdkDatabase database;
    public final EventInsertionAdapter insertionAdapter;
    public final EventClearQuery clearQuery;

    public CustomEventDaoImpl(SdkDatabase database) {
        this.database = database;
        this.insertionAdapter = new EventInsertionAdapter(this, database, 0);
        this.clearQuery = new EventClearQuery(database, 0);
    }

    @Override
    public Object getAll(Continuation<? super List<CustomEvent>> continuation) {
        // The query has no bind arguments, so the count is 0; it is released in the finally block
        // once the rows are read.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM custom_events", 0);
        CancellationSignal signal = DBUtil.createCancellationSignal();
        // The false argument means the read runs outside a transaction, and the cancellation
        // signal lets the query stop if the coroutine is cancelled.
        return CoroutinesRoom.execute(database, false, signal, () -> {
            Cursor cursor = DBUtil.query(database, query, false, null);
            try {
                List<CustomEvent> events = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    String source = cursor.getString(cursor.getColumnIndexOrThrow("source"));
                    // The source number is the name's position in CustomEvent.SOURCES plus one, so
                    // the first name gives 1, and a null or unknown name (index -1) gives 0, the
                    // unset value.
                    events.add(new CustomEvent(UUIDUtil.convertByteToUUID(cursor.getBlob(cursor.getColumnIndexOrThrow("id"))),
                            cursor.getLong(cursor.getColumnIndexOrThrow("date")),
                            cursor.getString(cursor.getColumnIndexOrThrow("name")),
                            Arrays.asList(CustomEvent.SOURCES).indexOf(source) + 1,
                            cursor.getString(cursor.getColumnIndexOrThrow("vars"))));
                }
                return events;
            } finally {
                // Closing the cursor and then releasing the query returns both resources even when
                // mapping a row throws.
                cursor.close();
                query.release();
            }
        }, continuation);
    }

    @Override
    public Object insertAll(List<CustomEvent> events, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, () -> {
            // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls back
            // the whole batch, so either all events are stored or none are.
            database.beginTransaction();
            try {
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
            // The statement is acquired before the transaction and released only after it ends, so
            // it is reused on later calls.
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
    public Object removeAllEvents(Continuation<? super List<CustomEvent>> continuation) {
        // SuspendCallAdapter with kind 0 binds the default implementation to this DAO.
        return RoomDatabaseKt.withTransaction(database, new SuspendCallAdapter(this, 0), continuation);
    }
}
