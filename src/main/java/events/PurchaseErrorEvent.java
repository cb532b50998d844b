package events;

/** A purchase flow that ended without a purchase: code and description for the page. */
public final class PurchaseErrorEvent {
    public final int code;
    public final String description;

    public PurchaseErrorEvent(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
