/*
 * Static helpers that compare the running SDK level with Oreo and Tiramisu, plus the app build's
 * debug flag.
 */
package app.fentetec.notify;

import android.os.Build;

public final class SdkChecks {
    public static final Boolean debugEnabled = com.wellazo.webwrapper.BuildConfig.DEBUG;
    public static final boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static final boolean isTiramisuOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
