/*
 * When the user cancels, records the current time as RdCancelDate in shared preferences, committed
 * synchronously, and in the AppPreferences field, so both hold the same value.
 */
package app.ratedialog;

import android.content.DialogInterface;

import app.concurrency.AppPreferences;

public final class RateLaterClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        long now = System.currentTimeMillis();
        AppPreferences.prefs.edit().putLong("RdCancelDate", now).commit();
        AppPreferences.rdCancelDate = now;
    }
}
