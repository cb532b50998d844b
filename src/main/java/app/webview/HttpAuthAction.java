/*
 * Carries an HTTP authentication request to a listener as a one-argument callback that calls
 * onHttpAuthRequest. The view, handler, host and realm given to the constructor are not kept, so
 * listeners learn only that a request happened.
 */
package app.webview;

import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class HttpAuthAction extends Lambda<Unit> implements Function1<WebViewClientDelegate.WebClientListener, Unit> {
    public HttpAuthAction(@Nullable WebView view, @Nullable HttpAuthHandler handler, @Nullable String host, @Nullable String realm) {
        super(1);
    }

    @NotNull
    public final Unit invoke(@NotNull WebViewClientDelegate.WebClientListener it) {
        Intrinsics.checkNotNullParameter(it, "it");

        it.onHttpAuthRequest();

        return Unit.INSTANCE;
    }
}
