/*
 * Watches page starts and, for URLs on either portal.example host, stops the load, removes the
 * enclosing WebPage from its container, destroys the WebView and posts the URL on the default
 * EventBus. All other callbacks are forwarded to a WebViewClientDelegate, with the platform super
 * call first for page start, page finish and errors.
 */
package app.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellazo.webwrapper.views.WebPage;

import kotlin.text.StringsKt;

import org.greenrobot.eventbus.EventBus;

import app.events.ProductionUrlEvent;
import app.events.StagingUrlEvent;

/**
 * Tears down the WebView when a page from either portal.example host starts loading, and otherwise
 * forwards to the delegate.
 */
public final class WebPageClient extends WebViewClient {

    /**
     * Listeners registered here are notified of each page start before the host check runs, so
     * they still see starts that end in teardown.
     */
    public final WebViewClientDelegate delegate = new WebViewClientDelegate();

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        delegate.onPageStarted(view, url, favicon);

        final boolean startFromStaging =
                (url != null && StringsKt.startsWith(
                        url,
                        "https://staging.portal.example",
                        true
                )) ||
                (url != null && StringsKt.startsWith(
                        url,
                        "https://portal.example",
                        true
                ));
        if (startFromStaging) {
            if (view != null) {
                // Loading stops before the view is detached, so nothing more is loaded into a
                // WebView that is about to be destroyed.
                view.stopLoading();
            }
            final View wpView = view != null ? (View) view.getParent() : null;
            // Requires the WebView's parent to be a WebPage; any other parent type makes this cast
            // throw.
            final WebPage page = (WebPage) wpView;
            if (page != null) {
                final ViewGroup parent = (ViewGroup) page.getParent();
                if (parent != null) {
                    parent.removeView(page);
                }
            }
            if (view != null) {
                // Destroyed only after its WebPage has been removed from the container.
                view.destroy();
            }

            // url is non-null here, since the outer test required it; the event is posted after
            // teardown, so subscribers receive only the URL and no live WebView.
            if (StringsKt
                    .startsWith(url,
                            "https://staging.portal.example",
                            true
                    ) || StringsKt
                    .startsWith(url,
                            "https://portal.example",
                            false
                    )
            ) {
                final EventBus eventBus = EventBus.getDefault();
                eventBus.post(new ProductionUrlEvent(url));
            } else {
                final EventBus eventBus = EventBus.getDefault();
                eventBus.post(new StagingUrlEvent(url));
            }
        }
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        // Page finish is not checked against the hosts; it only notifies the delegate's listeners.
        delegate.notifyListeners(new PageFinishedAction(view, url));
    }

    @Override
    public void onReceivedError(
        final WebView view,
        final WebResourceRequest request,
        final WebResourceError error
    ) {
        super.onReceivedError(view, request, error);
        delegate.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Without a super call, the platform default cancel never runs, and the delegate decides
        // what happens to the handler.
        delegate.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onReceivedHttpAuthRequest(
        WebView view,
        HttpAuthHandler handler,
        String host,
        String realm
    ) {
        // Super is skipped, so the default cancel never runs and the delegate decides whether to
        // proceed or cancel.
        delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
    }
}
