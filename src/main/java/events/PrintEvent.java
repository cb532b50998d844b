package events;

/**
 * Print chosen in the share sheet: SharingBridge prints its page when requestId is its request.
 */
public final class PrintEvent {
    public final String requestId;
    public final String documentName;

    public PrintEvent(String requestId, String documentName) {
        this.requestId = requestId;
        this.documentName = documentName;
    }
}
