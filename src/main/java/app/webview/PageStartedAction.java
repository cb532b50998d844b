/*
 * Built by WebViewClientDelegate.onPageStarted and invoked once per registered listener to call
 * onPageStartedUrl with the stored URL. Only the URL is kept; the view and favicon given to the
 * constructor are discarded, and the URL may be null.
 */
package app.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PageStartedAction extends Lambda<Unit> implements Function1<WebViewClientDelegate.WebClientListener, Unit> {
    public final String url;

    public PageStartedAction(@Nullable WebView view, String url, @Nullable Bitmap favicon) {
        super(1);
        this.url = url;
    }

    public final Unit invoke(@NotNull WebViewClientDelegate.WebClientListener it) {
        Intrinsics.checkNotNullParameter(it, "it");

        it.onPageStartedUrl(this.url);

        return Unit.INSTANCE;
    }
}
