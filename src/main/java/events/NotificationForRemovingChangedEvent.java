package events;

/**
 * Posted after a dismissed notification has been stored for removing.
 */
public final class NotificationForRemovingChangedEvent {
}
