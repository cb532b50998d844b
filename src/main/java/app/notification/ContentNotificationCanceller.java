/*
 * Removes one posted notification chosen by a source's type and id. The notification id is the
 * hash code of "saType-saId", the same value NotificationBuilder posts under, so both sides must
 * keep that string form.
 */
package app.notification;

import android.app.NotificationManager;
import android.content.Context;

public final class ContentNotificationCanceller implements NotificationChannelSetup {
    public final SaIdentifier saData;

    public ContentNotificationCanceller(SaIdentifier saData) {
        this.saData = saData;
    }

    @Override // app.notification.NotificationChannelSetup
    public final void createChannel(Context context) {
        NotificationManager notificationManager = null;
        Object systemService = context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (systemService instanceof NotificationManager) {
            notificationManager = (NotificationManager) systemService;
        }
        SaIdentifier identifier = this.saData;
        // Example: type "post" and id "42" give the key "post-42".
        String notificationsGroupId = identifier.saType + "-" + identifier.saId;
        // Without a notification service, nothing is cancelled.
        if (notificationManager == null) {
            return;
        }
        notificationManager.cancel(notificationsGroupId.hashCode());
    }
}
