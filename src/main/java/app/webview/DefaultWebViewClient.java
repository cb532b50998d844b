/*
 * A WebViewClient that keeps every platform default unchanged.
 */
package app.webview;

import android.webkit.WebViewClient;

public final class DefaultWebViewClient extends WebViewClient {
}
