/*
 * Event carrying only the int id of a web view to rebuild.
 */
package app.events;

public final class RecreateWebViewEvent {
    public final int webViewId;

    public RecreateWebViewEvent(int webViewId) {
        this.webViewId = webViewId;
    }
}
