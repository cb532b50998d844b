/*
 * Tracks one page load at a time and reports loads of pages under the configured base URL. A page
 * start stores the URL, clears the error flag and calls onFinish for base-URL pages. Errors
 * matched by JsonResponseBodyConverter.isErrorFor set the flag. A base-URL page finish passes the
 * URL and the flag to onUrlMatched.
 */
package app.webview;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import app.concurrency.AppPreferences;

import app.json.JsonResponseBodyConverter;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlin.text.StringsKt;

public final class UrlChangeListener extends WebViewClientDelegate.WebClientListenerAdapter {

    public UrlChangeListener(
        final Function0<Unit> onFinish,
        final Function2<String, Boolean, Unit> onUrlMatched
    ) {
        this.onFinish = onFinish;
        this.onUrlMatched = onUrlMatched;
    }

    public final Function0<Unit> onFinish;

    public final Function2<String, Boolean, Unit> onUrlMatched;

    /**
     * Null after a finish until the next start.
     */
    public String currentUrl;

    /**
     * Only start clears it, so an error matched while currentUrl is null stays set until the next
     * page starts.
     */
    public boolean hasError;

    /**
     * Tracks the current url and resets the error flag.
     * Notifies only when the url starts with the base url.
     */
    @Override
    public void onPageStartedUrl(final String url) {
        currentUrl = url;
        hasError = false;
        if (url != null && StringsKt.startsWith(url, AppPreferences.getBaseUrl(), false)) {
            onFinish.invoke();
        }
    }

    @Override
    public void onReceivedError(
        final WebResourceRequest request,
        final WebResourceError error
    ) {
        final String pageUrl = currentUrl;
        // String.valueOf turns a missing request into the text "null" rather than a null
        // reference, unlike ResourceErrorListener.
        final String resourceUrl = String.valueOf(request != null ? request.getUrl() : null);
        final boolean isErrorFor = JsonResponseBodyConverter.isErrorFor(pageUrl, resourceUrl, error);
        if (isErrorFor) {
            hasError = true;
        }
    }

    /**
     * Resets current url value.
     */
    @Override
    public void onPageFinished(final String url) {
        // Cleared first, so errors that arrive after this finish are checked against a null page
        // URL.
        currentUrl = null;
        final boolean urlMatchedBaseUrl = url != null &&
                StringsKt.startsWith(url, AppPreferences.getBaseUrl(), false);
        if (urlMatchedBaseUrl) {
            onUrlMatched.invoke(url, hasError);
        }
    }
}
