package app.events;

/** The page of navigationId has booted its JS side (SaNavigation.booted); its bridges get ready. */
public final class JsBootedEvent {
    public final String navigationId;

    public JsBootedEvent(String navigationId) {
        this.navigationId = navigationId;
    }
}
