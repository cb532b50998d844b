/*
 * STAND-IN for Google Analytics SDK v3: the app-wide tracker (see Tracker.java).
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker extends Tracker {
    private static EasyTracker sInstance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) sInstance = new EasyTracker();
        return sInstance;
    }
}
