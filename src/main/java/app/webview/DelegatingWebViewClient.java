/*
 * Routes WebView callbacks into one WebViewClientDelegate, usually after the platform super call.
 * Page start and resource errors go to matching delegate methods. Page finish is wrapped in a
 * PageFinishedAction and passed to notifyListeners. URL overriding and render-process loss go to
 * static delegate methods. URL overriding is given a back action that presses back on the hosting
 * activity.
 */
package app.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class DelegatingWebViewClient extends WebViewClient {

    /**
     * Holds the listener registrations for this client; hosts add listeners to it so they receive
     * these callbacks.
     */
    public final WebViewClientDelegate delegate = new WebViewClientDelegate();

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        delegate.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        delegate.notifyListeners(new PageFinishedAction(view, url));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        final ActivityBackAction backAction = new ActivityBackAction(view);
        // The back action is built fresh for each request and captures the current view, not a
        // stored one.
        return WebViewClientDelegate.shouldOverrideUrlLoading(view, request, backAction);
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
    public void onReceivedSslError(
        final WebView view,
        final SslErrorHandler handler,
        final SslError error
    ) {
        // Super is skipped because the platform default would cancel the request, so the handler's
        // outcome rests with the delegate.
        delegate.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onReceivedHttpAuthRequest(
        final WebView view,
        final HttpAuthHandler handler,
        final String host,
        final String realm
    ) {
        // Super is skipped here as well; the default would cancel the auth request before the
        // delegate could answer it.
        delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public boolean onRenderProcessGone(
        final WebView view,
        final RenderProcessGoneDetail detail
    ) {
        return WebViewClientDelegate.onRenderProcessGone(view, detail);
    }

    /**
     * A deferred back press that finds the activity through the WebView's context only when it is
     * invoked.
     */
    private static final class ActivityBackAction implements Function0<Unit> {

        private final WebView webView;

        private ActivityBackAction(final WebView webView) {
            this.webView = webView;
        }

        @Override
        public Unit invoke() {
            final WebView webView = this.webView;
            if (webView != null) {
                final Context context = webView.getContext();
                if (context != null) {
                    // Only an AppCompatActivity context gets a back press; a null view, null
                    // context or any other context type does nothing.
                    final boolean isActivityContext = context instanceof AppCompatActivity;
                    if (isActivityContext) {
                        ((AppCompatActivity) context).onBackPressed();
                    }
                }
            }
            return Unit.INSTANCE;
        }
    }
}
