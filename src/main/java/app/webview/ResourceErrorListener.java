/*
 * Calls onError when a resource error belongs to the page that is loading. The page URL is stored
 * when a page starts and cleared when it finishes. JsonResponseBodyConverter.isErrorFor decides
 * from the page URL, the failing resource's URL and the error.
 */
package app.webview;

import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import app.json.JsonResponseBodyConverter;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class ResourceErrorListener extends WebViewClientDelegate.WebClientListenerAdapter {

    public final Function0<Unit> onError;

    /**
     * Null outside a start/finish pair, so errors reported after a finish are checked against a
     * null page URL.
     */
    public String pageUrl;

    public ResourceErrorListener(final Function0<Unit> onError) {
        this.onError = onError;
    }

    @Override
    public void onPageStartedUrl(final String url) {
        this.pageUrl = url;
    }

    @Override
    public void onPageFinished(final String url) {
        this.pageUrl = null;
    }

    @Override
    public void onReceivedError(
        final WebResourceRequest request,
        final WebResourceError error
    ) {
        final String pageUrl = this.pageUrl;

        // Stays null when the request or its Uri is missing, and isErrorFor receives null in that
        // case.
        String resourceUrl = null;
        if (request != null) {
            final Uri urlAddress = request.getUrl();
            if (urlAddress != null) {
                resourceUrl = urlAddress.toString();
            }
        }
        final boolean isErrorFor = JsonResponseBodyConverter.isErrorFor(pageUrl, resourceUrl, error);
        if (isErrorFor) {
            onError.invoke();
        }
    }
}
