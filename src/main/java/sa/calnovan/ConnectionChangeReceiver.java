/*
 * Caches whether the device has a connected active network in a static flag, recomputed on each
 * broadcast and on direct update calls; isOnline only reads the flag, which is true until the
 * first update.
 */
package sa.calnovan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps whether the device is online, updated on each connectivity change.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    private static boolean sOnline = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        update(context);
    }

    public static void update(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network (null) counts as offline.
        sOnline = info != null && info.isConnected();
    }

    public static boolean isOnline() {
        return sOnline;
    }
}
