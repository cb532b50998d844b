package app.webmain;

public final class NavigationAction {
    public String id;
    /** The page the item's WebView shows now (TrackingWebViewClient keeps it). */
    public String url;
}
