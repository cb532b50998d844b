/*
 * Callback for a changed Notification, with a flag saying whether it is actionable.
 */
package sa.calralio;

import sa.galralio.Notification;

public interface INotificationChangeListener {
    public void onChange(Notification notification, boolean isActionable);
}
