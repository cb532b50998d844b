/*
 * Binds events to INSERT OR REPLACE statements. Kind 0 writes a CustomEvent into custom_events,
 * and any other kind writes a SessionEvent into session_events. The placeholders in createQuery
 * must stay in the order bind fills them, so a column change needs edits in both methods. Null
 * fields become SQL NULL, and the integer source and code are stored as names, with 0 stored as
 * NULL.
 */
package app.fentetec.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.util.UUIDUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.fentetec.entity.CustomEvent;
import app.fentetec.entity.SessionEvent;

import com.fentetec.mobile.sdk.internal.database.SdkDatabase;

import java.util.UUID;

public final class EventInsertionAdapter extends EntityInsertionAdapter<Object> {
    /**
     * Selects both the SQL and the cast in bind; passing an object of the other event class throws
     * ClassCastException.
     */
    public final int kind;
    public final Object dao;

    @Override
    public final void bind(SupportSQLiteStatement statement, Object o) {
        switch (kind) {
            case 0: {
                CustomEvent customEvent = (CustomEvent)o;
                UUID uuid = customEvent.id;
                if (uuid == null) {
                    statement.bindNull(1);
                }
                else {
                    // The UUID is stored as a byte blob, which getAll turns back with
                    // convertByteToUUID.
                    statement.bindBlob(1, UUIDUtil.convertUUIDToByte(uuid));
                }
                // date is a primitive long, so it is always bound and never NULL.
                statement.bindLong(2, customEvent.date);
                String name = customEvent.name;
                if (name == null) {
                    statement.bindNull(3);
                }
                else {
                    statement.bindString(3, name);
                }
                // 0 marks an unset source
                int source = customEvent.source;
                if (source == 0) {
                    statement.bindNull(4);
                }
                else {
                    // For example, source 3 is written as SOURCE_FLURRY.
                    String sourceName;
                    // Only sources 1 to 8 have a name. Anything else throws out of bind, so
                    // a new source needs a case here.
                    switch (source) {
                        case 1:
                            sourceName = "SOURCE_GA";
                            break;
                        case 2:
                            sourceName = "SOURCE_MIXPANEL";
                            break;
                        case 3:
                            sourceName = "SOURCE_FLURRY";
                            break;
                        case 4:
                            sourceName = "SOURCE_LOCALYTICS";
                            break;
                        case 5:
                            sourceName = "SOURCE_TAPLYTICS";
                            break;
                        case 6:
                            sourceName = "SOURCE_AMPLITUDE";
                            break;
                        case 7:
                            sourceName = "SOURCE_ADOBE";
                            break;
                        case 8:
                            sourceName = "SOURCE_ST_MOBILE";
                            break;
                        default:
                            throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + source);
                    }
                    // Column 4 stores the name, not the number, and getAll finds the number again
                    // by looking the name up in CustomEvent.SOURCES.
                    statement.bindString(4, sourceName);
                }
                String vars = customEvent.vars;
                if (vars == null) {
                    statement.bindNull(5);
                }
                else {
                    statement.bindString(5, vars);
                }
                return;
            }
            // Any kind other than 0 takes this branch, so the object must be a SessionEvent.
            default: {
                SessionEvent sessionEvent = (SessionEvent)o;
                UUID uuid = sessionEvent.id;
                if (uuid == null) {
                    statement.bindNull(1);
                }
                else {
                    statement.bindBlob(1, UUIDUtil.convertUUIDToByte(uuid));
                }
                // As with custom events, date is always bound.
                statement.bindLong(2, sessionEvent.date);
                // 0 marks an unset code
                int code = sessionEvent.code;
                if (code == 0) {
                    statement.bindNull(3);
                }
                else {
                    // For example, code 1 gives case 0, stored as APP_OPEN, and code 6 gives
                    // MESSAGE_IN_APP_TAP; code 7 or a negative code throws.
                    String codeName;
                    // This switch uses code - 1, with cases 0 to 5. Any other value throws out of
                    // bind.
                    switch (code - 1) {
                        case 0:
                            codeName = "APP_OPEN";
                            break;
                        case 1:
                            codeName = "SESSION_END";
                            break;
                        case 2:
                            codeName = "MESSAGE_STREAM_VIEW";
                            break;
                        case 3:
                            codeName = "MESSAGE_DETAIL_VIEW";
                            break;
                        case 4:
                            codeName = "MESSAGE_IN_APP_NOTIFICATION_VIEW";
                            break;
                        case 5:
                            codeName = "MESSAGE_IN_APP_TAP";
                            break;
                        default:
                            throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + code);
                    }
                    statement.bindString(3, codeName);
                }
                // One local is reused for the four nullable text columns, 4 to 7, each bound as
                // NULL when missing.
                String string = sessionEvent.sessionHash;
                if (string == null) {
                    statement.bindNull(4);
                }
                else {
                    statement.bindString(4, string);
                }
                string = sessionEvent.notificationId;
                if (string == null) {
                    statement.bindNull(5);
                }
                else {
                    statement.bindString(5, string);
                }
                string = sessionEvent.notificationAction;
                if (string == null) {
                    statement.bindNull(6);
                }
                else {
                    statement.bindString(6, string);
                }
                string = sessionEvent.messageId;
                if (string == null) {
                    statement.bindNull(7);
                }
                else {
                    statement.bindString(7, string);
                }
                // value is a boxed Long, so it can be null; otherwise it is unboxed for bindLong.
                Long value = sessionEvent.value;
                if (value == null) {
                    statement.bindNull(8);
                }
                else {
                    statement.bindLong(8, value);
                }
                return;
            }
        }
    }

    @Override
    public final String createQuery() {
        switch (kind) {
            case 0:
                // Five placeholders match bind indexes 1 to 5; with OR REPLACE, a row that
                // conflicts on a key is replaced instead of failing the insert.
                return "INSERT OR REPLACE INTO `custom_events` (`id`,`date`,`name`,`source`,`vars`) VALUES (?,?,?,?,?)";
            default: {
                // Eight placeholders match bind indexes 1 to 8 in the session branch.
                return "INSERT OR REPLACE INTO `session_events` (`id`,`date`,`code`,`session_hash`,`notification_id`,`notification_action`,`message_id`,`value`) VALUES (?,?,?,?,?,?,?,?)";
            }
        }
    }

    public EventInsertionAdapter(Object dao, SdkDatabase database, int kind) {
        super(database);
        this.kind = kind;
        this.dao = dao;
    }
}
