/*
 * Shows an update prompt from the server's version-check reply and tracks that it was shown.
 * onResponse reads the first JSON object and does nothing without a "version" key. Otherwise the
 * title, text and force flag go into a Bundle for SAActivityDialog, which is started in a new
 * task. After starting it, the installed version is read and tracked together with the server's
 * version.
 */
package sa.calralio;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

import sa.ApplicationState;
import sa.peldetra.SAActivityDialog;
import sa.obtedex.IDataResponseEventListener;
import sa.galralio.User;
import sa.welrolor.TrackingManager;

public class CheckUpdateListener implements IDataResponseEventListener {

    public static final String TAG = CheckUpdateListener.class.getSimpleName();

    @Override
    public void onResponse(ArrayList<?> response) {
        // Server error lists are ignored without tracking; any other reply is read as holding a
        // JSONObject at index 0.
        if (response instanceof User.ServerErrorList)
            return;
        Context context = ApplicationState.getAppContext();
        JSONObject responseJson = (JSONObject) response.get(0);
        if (!responseJson.has("version"))
            return;
        try {
            Intent intent = new Intent(context, SAActivityDialog.class);
            Bundle bundle = new Bundle();

            bundle.putString("title", responseJson.getString("title"));
            bundle.putString("text", responseJson.getString("text"));
            bundle.putBoolean("isForceUpdate", responseJson.getBoolean("force"));

            intent.putExtras(bundle);
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
            String version = "";
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                // For example versionName 2.1 and versionCode 30 give "2.1(30)"; if the package
                // lookup fails, the tracked value stays empty.
                version = pInfo.versionName + "(" + pInfo.versionCode + ")";
            } catch (PackageManager.NameNotFoundException e) {
            }
            // The action becomes "shown_force" when force is true, else "shown".
            TrackingManager.trackEvent("update_popup", "shown" + (responseJson.getBoolean("force") ? "_force" : ""), "cur_ver", version, "last_ver", responseJson.getString("version"));

        } catch (org.json.JSONException e) {
            // A missing or mistyped title, text or force value lands here before the dialog
            // starts, and the raw reply is tracked for inspection.
            Log.e(TAG, "Error getting update info", e);
            TrackingManager.trackEvent("update_popup", "error", "data", responseJson.toString());
        }


    }

    @Override
    public void onError() {
        TrackingManager.trackEvent("update_popup", "error");
    }

}
