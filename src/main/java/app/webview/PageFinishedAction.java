/*
 * Carries a page-finished notification to a listener as a one-argument callback and passes on only
 * the stored URL, which may be null; the view argument is dropped. Each invoke returns Unit, so
 * the object fits notifyListeners.
 */
package app.webview;

import android.webkit.WebView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PageFinishedAction extends Lambda<Unit> implements Function1<WebViewClientDelegate.WebClientListener, Unit> {
    public final String url;

    public PageFinishedAction(@Nullable WebView view, String url) {
        super(1);
        this.url = url;
    }

    @NotNull
    public final Unit invoke(@NotNull WebViewClientDelegate.WebClientListener it) {
        Intrinsics.checkNotNullParameter(it, "it");

        it.onPageFinished(this.url);

        return Unit.INSTANCE;
    }
}
