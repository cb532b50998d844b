/*
 * Built by WebViewClientDelegate.onReceivedError to hand the failing request and its error to each
 * listener through onReceivedError. Both are stored as given and may be null, so listeners must
 * accept null for either; the view is dropped. One instance serves every listener in a single
 * notification.
 */
package app.webview;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ReceivedErrorAction extends Lambda<Unit> implements Function1<WebViewClientDelegate.WebClientListener, Unit> {
    public final WebResourceRequest request;
    public final WebResourceError error;

    public ReceivedErrorAction(@Nullable WebView view, @Nullable WebResourceRequest request, @Nullable WebResourceError error) {
        super(1);
        this.request = request;
        this.error = error;
    }

    public final Unit invoke(@NotNull WebViewClientDelegate.WebClientListener it) {
        Intrinsics.checkNotNullParameter(it, "it");
        it.onReceivedError(this.request, this.error);
        return Unit.INSTANCE;
    }
}
