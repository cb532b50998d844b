/*
 * Loads app settings from a private SharedPreferences file into static fields once, on first use
 * of the class, and offers string get and set helpers over the same store. The fields are a
 * snapshot: setPref writes only to storage, so a field changes only when code assigns it.
 */
package app.concurrency;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellazo.webwrapper.SaApplication;

import kotlin.jvm.internal.Intrinsics;

public final class AppPreferences {

    public static final SharedPreferences prefs;

    public static String systemDeviceId;
    public static String appVersion;
    public static String hostnamePostfix;
    public static String externalUrl;
    public static boolean rdDisabled;
    public static long rdCancelDate;
    public static String userId;
    public static float playerSpeed;
    public static String serverAuthUserName;
    public static String serverAuthPassword;
    public static String customHostname;
    public static String darkModeEnabled;
    public static boolean notificationPermissionRequested;

    public static final String getBaseUrl() {
        // An empty stored hostname, which is also what a missing key yields, falls back to the
        // fixed default URL.
        return customHostname.length() == 0 ? "https://portal.example" : customHostname;
    }

    public static final float getPlayerSpeed() {
        // 0.0 is the unsaved default, so it reads as normal speed 1.0; a saved 1.5 stays 1.5.
        return playerSpeed == 0.0F ? 1.0F : playerSpeed;
    }

    public static final void setPref(String key, String value) {
        // commit writes synchronously on the calling thread.
        AppPreferences.prefs.edit().putString(key, value).commit();
    }

    public static final String getPref(String key) {
        String value = AppPreferences.prefs.getString(key, "");
        return value != null ? value : "";
    }

    static {

        Context context = SaApplication.instance;
        // Needs the application instance set before this class is first touched; otherwise this
        // throws and class initialisation fails.
        Intrinsics.checkNotNull(context);
        context = context.getApplicationContext();

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // prefs must be assigned before the getPref calls below, because they read it.
        prefs = sharedPreferences;
        systemDeviceId =  getPref("system_device_id");

        appVersion = getPref("version");
        hostnamePostfix = getPref("hostname_postfix");
        externalUrl = getPref("externalUrl");

        rdDisabled = prefs.getBoolean("RdDisable", false);
        rdCancelDate = prefs.getLong("RdCancelDate", 0L);
        userId = getPref("userId");

        playerSpeed = prefs.getFloat("playerSpeed", 0.0F);

        serverAuthUserName = getPref("serverAuthUserName");
        serverAuthPassword = getPref("serverAuthPassword");
        customHostname = getPref("customHostname");
        darkModeEnabled = getPref("darkModeEnabled");
        notificationPermissionRequested = prefs.getBoolean("notificationPermissionRequested", false);
    }
}
