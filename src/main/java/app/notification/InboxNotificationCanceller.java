/*
 * Clears posted notifications for one inbox category. When an inbox type is set, it cancels only
 * active notifications whose extras carry an equal "inboxType" string, which is the extra
 * NotificationBuilder stores. When the type is null, it cancels every notification of the app.
 */
package app.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Iterator;

public final class InboxNotificationCanceller implements NotificationChannelSetup {
    public final InboxData inboxData;

    public InboxNotificationCanceller(InboxData inboxData) {
        this.inboxData = inboxData;
    }

    @Override // app.notification.NotificationChannelSetup
    public final void createChannel(Context context) {
        NotificationManager notificationManager = null;
        Object systemService = context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (systemService instanceof NotificationManager) {
            notificationManager = (NotificationManager) systemService;
        }
        // A null type means cancel everything, which is handled after this block.
        if (this.inboxData.inboxType != null) {
            // getActiveNotifications lists only this app's notifications that are currently shown.
            StatusBarNotification[] activeNotifications = notificationManager == null ? null : notificationManager.getActiveNotifications();
            ArrayList matching = null;
            if (activeNotifications != null) {
                ArrayList found = new ArrayList();
                for (StatusBarNotification notification : activeNotifications) {
                    // The inbox type here is non-null, so notifications that lack the extra never
                    // match.
                    if (kotlin.jvm.internal.Intrinsics.areEqual(notification.getNotification().extras.getString("inboxType"), this.inboxData.inboxType)) {
                        found.add(notification);
                    }
                }
                matching = found;
            }
            if (matching == null) {
                return;
            }
            Iterator iterator = matching.iterator();
            while (iterator.hasNext()) {
                StatusBarNotification item = (StatusBarNotification) iterator.next();
                if (notificationManager != null) {
                    // Cancels by id with no tag, which matches notifications posted through
                    // notify(id, notification).
                    notificationManager.cancel(item.getId());
                }
            }
            return;
        }
        if (notificationManager == null) {
            return;
        }
        notificationManager.cancelAll();
    }
}
