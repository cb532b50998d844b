package events;

/** The site host or its credentials changed: MainActivity restarts. */
public final class HostnameChangedEvent {
}
