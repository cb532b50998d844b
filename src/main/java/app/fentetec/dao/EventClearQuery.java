/*
 * Shared Room delete statement whose SQL depends on kind. Kind 0 clears custom_events, 1 clears
 * device, and any other value clears session_events.
 */
package app.fentetec.dao;

import com.fentetec.mobile.sdk.internal.database.SdkDatabase;

import androidx.room.SharedSQLiteStatement;

public final class EventClearQuery extends SharedSQLiteStatement {
    /**
     * Set once in the constructor, so one instance always runs the same delete.
     */
    public final int kind;

    @Override
    public final String createQuery() {
        switch (kind) {
            case 0:
                return "DELETE FROM custom_events";
            case 1:
                return "DELETE from device";
            default: {
                return "DELETE FROM session_events";
            }
        }
    }

    public EventClearQuery(SdkDatabase sdkDatabase, int kind) {
        super(sdkDatabase);
        this.kind = kind;
    }
}
