/*
 * Holds notification settings: a default channel made on demand, a vibration pattern, categories
 * keyed by string and a set of NotificationCompat extenders. The fields are public and mutable,
 * and the getters return the stored objects themselves.
 */
package app.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import androidx.core.app.NotificationCompat;

import com.fentetec.mobile.sdk.NotificationCategory;

import java.util.HashMap;
import java.util.HashSet;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationConfig {

    public NotificationChannel channel;
    /**
     * Starts as an empty array, not null, so callers can read its length without a check.
     */
    public long[] vibrationPattern = new long[0];
    public HashMap<String, NotificationCategory> categories = new HashMap<>();
    public HashSet<NotificationCompat.Extender> extenders = new HashSet<>();

    public final NotificationChannel getDefaultChannel() {
        // The channel is built on the first call and then reused. A channel assigned directly to
        // the field is returned as it is.
        if (this.channel == null) {
            // The channel has the id channel_default, the name Notifications and default
            // importance.
            this.channel = new NotificationChannel("channel_default", "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
        }
        NotificationChannel notificationChannel = this.channel;
        Intrinsics.checkNotNull(notificationChannel);
        return notificationChannel;
    }

    public final HashMap<String, NotificationCategory> getCategories() {
        return categories;
    }

    public final long[] getVibrationPattern() {
        return vibrationPattern;
    }

}
