/*
 * Receives push registration events and messages through the GCM base intent service. Static
 * helpers check the device, register with the sender id and read the stored registration id; a
 * finished registration triggers NotificationUpdater's server update. Each message is built from
 * the intent extras, saved to Messages, and posted under the single id NOTIFICATION_ID, so a newer
 * push replaces the one on screen. Tapping it starts MainActivity by class name with the message
 * id in the notification extra.
 */
package sa.gcm;

import android.accounts.AccountManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.wellazo.webwrapper.R;

import sa.ApplicationState;
import sa.galralio.Message;
import sa.galralio.User;
import sa.welrolor.NotificationUpdater;
import sa.zenvatro.Messages;

/**
 * Push messages of the sa.* app: each one is kept in the inbox (Messages) and shown as a
 * notification that opens the app on the notifications tab.
 */
public class GCMIntentService extends GCMBaseIntentService {
    private static final String TAG = "GCMIntentService";
    private static final String SENDER_ID = "GCM_SENDER_ID_PLACEHOLDER";
    private static final String CHANNEL_ID = "sa_push";
    // NotificationFragment cancels this id when the inbox is shown
    public static final int NOTIFICATION_ID = 0;

    public GCMIntentService() {
        super(SENDER_ID);
    }

    /** The registration id, "" while not registered. */
    public static String regId() {
        return GCMRegistrar.getRegistrationId(ApplicationState.getAppContext());
    }

    public static void register(Context context) {
        GCMRegistrar.checkDevice(context);
        GCMRegistrar.register(context, SENDER_ID);
    }

    public static void checkRegisteration(Context context) {
        // Registers only when no registration is stored, so repeat calls do nothing once
        // registered.
        if (!GCMRegistrar.isRegistered(context)) register(context);
    }

    /** Pushes need a Google account on the device. */
    public static boolean isMissingAccount() {
        // Only accounts of type com.google count; none of them means missing.
        return AccountManager.get(ApplicationState.getAppContext()).getAccountsByType("com.google").length == 0;
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        NotificationUpdater.performServerUpdate(context);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "unregistered " + registrationId);
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.e(TAG, "GCM error " + errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Message message = new Message(intent.getExtras());
        // Saved before the notification is built, so the message stays in the inbox even if
        // posting fails.
        Messages.getInstance().save(message);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification needs a channel; creating an existing channel again does not
        // reset the user's choices for it.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a service context, not an
        // activity.
        Intent open = new Intent().setClassName(context, "sa.alrevo.MainActivity")
                .putExtra("notification", message.id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        User user = User.getInstance();
        // Request code 0 with FLAG_UPDATE_CURRENT makes every push reuse one PendingIntent and
        // overwrite its extras, so a tap carries the latest message id; FLAG_IMMUTABLE is required
        // on recent Android.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.getTitle())
                .setContentText(Html.fromHtml(message.getNotificationLine()))
                .setTicker(message.getNotificationTicker())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Follows the user's settings: sound on and vibration off gives DEFAULT_SOUND only, both
        // off gives 0.
        int defaults = (user.hasSound() ? NotificationCompat.DEFAULT_SOUND : 0) | (user.hasVibration() ? NotificationCompat.DEFAULT_VIBRATE : 0);
        builder.setDefaults(defaults);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
