package tracking;

/**
 * Held by SharingBridge beside its print request id; the code calls none of its members.
 */
public final class PrintTracker {
}
