/*
 * Shared helpers: one Handler on the main Looper for posting work to the UI thread, and a check
 * whether any activity can handle an Intent.
 */
package app.concurrency;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class AndroidUtilsKt {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static final boolean canResolveIntent(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
