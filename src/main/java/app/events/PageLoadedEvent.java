/*
 * Event carrying only the int id of a web view whose page loaded.
 */
package app.events;

public final class PageLoadedEvent {
    public final int webViewId;

    public PageLoadedEvent(int webViewId) {
        this.webViewId = webViewId;
    }
}
