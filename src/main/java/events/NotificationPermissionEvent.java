package events;

/**
 * Result of the notification permission request, for the page variable AndroidNotificationStatus.
 */
public final class NotificationPermissionEvent {
    public final boolean status;

    public NotificationPermissionEvent(boolean status) {
        this.status = status;
    }
}
