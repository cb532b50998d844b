package app.events;

/**
 * Posted when the image source sheet closes without a choice; the chrome client of that page
 * answers its file chooser as cancelled.
 */
public final class NavigationDepthEvent {
    public final String navigationId;

    public NavigationDepthEvent(String navigationId) {
        this.navigationId = navigationId;
    }
}
