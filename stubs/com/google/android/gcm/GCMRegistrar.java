/*
 * STAND-IN for the old Google Cloud Messaging client (gcm.jar), which no registry serves. There is
 * no GCM service here: register() reaches nothing, so no registration id is ever issued unless a
 * REGISTRATION intent is handed to the app's GCMBaseIntentService. Only the members the app calls.
 */
package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

public final class GCMRegistrar {
    private static final String PREFS = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static void register(Context context, String... senderIds) {
        Log.i("GCMRegistrar", "no GCM service to register with");
    }

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    static void setRegistrationId(Context context, String regId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).apply();
    }
}
