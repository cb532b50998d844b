package app.events;

/**
 * Asks the chrome client of the page navigationId to take a picture for its file chooser.
 */
public final class OpenCameraEvent {
    public final String navigationId;

    public OpenCameraEvent(String navigationId) {
        this.navigationId = navigationId;
    }
}
