package app.fentetec.notify;

import android.os.Build;

import message.SdkFlags;

public final class SdkChecks {
    public static final Boolean debugEnabled = SdkFlags.debugEnabled;
    /**
     * API level 26 is Android 8.0 and 33 is Android 13.
     */
    public static final boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= 26;
    }

    public static final boolean isTiramisuOrLater() {
        return Build.VERSION.SDK_INT >= 33;
    }
}
