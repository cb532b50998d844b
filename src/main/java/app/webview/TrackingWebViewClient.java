/*
 * Wraps one tagged WebView with logging and wires two listeners into a WebViewClientDelegate.
 * ResourceErrorListener turns a page load error into listener.onBack(). UrlChangeListener calls
 * listener.onReload() when a base-URL page starts. When a base-URL page finishes, it records the
 * URL and error flag here and forwards them to onUrlChanged. Most callbacks are logged with the
 * tag and then forwarded to the delegate. Visited URLs are also stored in the NavigationManager
 * entry for this tag. Every call to the host goes through the nullable listener field, so events
 * that arrive before it is set are dropped.
 */
package app.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.concurrency.FileLogging;

import app.webmain.NavigationManager;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

public final class TrackingWebViewClient extends WebViewClient {

    /**
     * Identifies this client in log lines and selects its NavigationManager entry.
     */
    public final String tag;

    /**
     * Set by the host after construction; the constructor lambdas read it at call time, so a later
     * assignment still takes effect.
     */
    public WebViewCallbacks listener;

    public final WebViewClientDelegate delegate;

    /**
     * Becomes true on the first finished page and is never reset inside this class.
     */
    public boolean pageFinished;

    /**
     * Starts empty and is replaced by each base-URL page that finishes, together with lastUrlFlag.
     */
    public String lastUrl = "";

    /**
     * True when UrlChangeListener saw a matching resource error between that page's start and
     * finish.
     */
    public boolean lastUrlFlag;

    public TrackingWebViewClient(final String tag) {
        this.tag = tag;
        this.delegate = new WebViewClientDelegate();

        ResourceErrorListener errorListener = new ResourceErrorListener(
                new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // Reads the field at call time; returns null instead of Unit when no
                        // listener is set.
                        final WebViewCallbacks listener = TrackingWebViewClient.this.listener;
                        Unit result;
                        if (listener != null) {
                            listener.onBack();
                            result = Unit.INSTANCE;
                        } else {
                            result = null;
                        }
                        return result;
                    }
                }
        );
        // Registration order here is the order the two listeners appear in the delegate's list.
        this.delegate.listeners.add(errorListener);

        UrlChangeListener urlListener = new UrlChangeListener(
                new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        final WebViewCallbacks listener = TrackingWebViewClient.this.listener;
                        Unit result;
                        if (listener != null) {
                            listener.onReload();
                            result = Unit.INSTANCE;
                        } else {
                            result = null;
                        }
                        return result;
                    }
                },
                new Function2<String, Boolean, Unit>() {
                    @Override
                    public Unit invoke(final String url, final Boolean hasError) {
                        Intrinsics.checkNotNullParameter(url, "url");
                        // These fields are updated even when no listener is attached, so the host
                        // can read them later.
                        lastUrl = url;
                        lastUrlFlag = hasError;
                        final WebViewCallbacks listener = TrackingWebViewClient.this.listener;
                        Unit result;
                        if (listener != null) {
                            listener.onUrlChanged(url, hasError);
                            result = Unit.INSTANCE;
                        } else {
                            result = null;
                        }
                        return result;
                    }
                }
        );
        this.delegate.listeners.add(urlListener);
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        // Logged before the super call and before the delegate, so the log entry comes ahead of
        // any listener reaction.
        FileLogging.logMessage("onPageStarted " + tag);
        super.onPageStarted(view, url, favicon);
        delegate.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        FileLogging.logMessage("onPageFinished " + tag);
        super.onPageFinished(view, url);
        pageFinished = true;
        final WebViewCallbacks listener = this.listener;

        // With a listener reporting canGoBack, the WebView history is cleared after every finished
        // page, so only the host's back handling has entries.
        if (
            (listener != null && listener.canGoBack()) &&
            view != null
        ) {
            view.clearHistory();
        }
        // Listeners are notified after the history clear, so a listener that inspects the view
        // sees the cleared history.
        delegate.notifyListeners(new PageFinishedAction(view, url));
    }

    @Override
    public void doUpdateVisitedHistory(
        final WebView view,
        final String url,
        final boolean isReload
    ) {
        super.doUpdateVisitedHistory(view, url, isReload);
        // Runs for reloads too, so the stored URL always tracks the latest visited entry for this
        // tag.
        NavigationManager.INSTANCE.getNavigationAction(tag).url = url;
    }

    @Override
    public boolean shouldOverrideUrlLoading(
        final WebView view,
        final WebResourceRequest request
    ) {
        FileLogging.logMessage("shouldOverrideUrlLoading " + tag);
        // No back action is passed, unlike DelegatingWebViewClient, so this client never triggers
        // an activity back press from here.
        return WebViewClientDelegate.shouldOverrideUrlLoading(view, request, null);
    }

    @Override
    public void onReceivedError(
        final WebView view,
        final WebResourceRequest request,
        final WebResourceError error
    ) {
        final StringBuilder bld = new StringBuilder("onPageFinished ");
        bld.append(tag);
        bld.append("; error = ");
        // A null error is appended as the text "null" for both the code and the description, not
        // skipped.
        bld.append(error != null ? Integer.valueOf(error.getErrorCode()) : null);
        bld.append(" - ");
        bld.append(error != null ? error.getDescription() : null);
        FileLogging.logMessage(bld.toString());
        super.onReceivedError(view, request, error);
        delegate.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedSslError(
        final WebView view,
        final SslErrorHandler handler,
        final SslError error
    ) {
        final StringBuilder bld = new StringBuilder("onReceivedSslError ");
        bld.append(tag);
        bld.append(", error = ");
        bld.append(error != null ? Integer.valueOf(error.getPrimaryError()) : null);
        bld.append(" - ");
        bld.append(error != null ? error.getUrl() : null);
        FileLogging.logMessage(bld.toString());
        // Super is not called, so the platform default of cancelling does not run and the delegate
        // alone settles the handler.
        delegate.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onReceivedHttpAuthRequest(
        final WebView view,
        final HttpAuthHandler handler,
        final String host,
        final String realm
    ) {
        FileLogging.logMessage("onReceivedHttpAuthRequest " + tag);
        delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public boolean onRenderProcessGone(
        final WebView view,
        final RenderProcessGoneDetail detail
    ) {
        // Shares the delegate's static handling, so this tag's state plays no part in recovering
        // from a lost renderer.
        return WebViewClientDelegate.onRenderProcessGone(view, detail);
    }

    /**
     * Host-side hooks; canGoBack is consulted on every page finish, and the other three are driven
     * by the two listeners.
     */
    public interface WebViewCallbacks {

        boolean canGoBack();

        void onBack();

        void onReload();

        void onUrlChanged(final String url, final boolean hasError);
    }
}
