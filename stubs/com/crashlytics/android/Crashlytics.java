/*
 * STAND-IN for the old Crashlytics SDK (1.x), which no registry serves. There is no crash
 * reporting service here: it only keeps the user identifiers in memory. Only the called members.
 */
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {
    static String userIdentifier;
    static String userEmail;

    private Crashlytics() {
    }

    public static void start(Context context) {
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }
}
