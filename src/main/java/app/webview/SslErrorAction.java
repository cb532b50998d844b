/*
 * Built by WebViewClientDelegate.onReceivedSslError to tell each listener that an SSL error
 * occurred, through onSslErrorHandled with no arguments; the handler and error are not kept.
 * Listeners that extend WebClientListenerAdapter inherit its final empty body, so for them the
 * call does nothing.
 */
package app.webview;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SslErrorAction extends Lambda<Unit> implements Function1<WebViewClientDelegate.WebClientListener, Unit> {
    public SslErrorAction(@Nullable WebView view, @Nullable SslErrorHandler handler, @Nullable SslError error) {
        super(1);
    }

    @NotNull
    public final Unit invoke(@NotNull WebViewClientDelegate.WebClientListener it) {
        Intrinsics.checkNotNullParameter(it, "it");

        it.onSslErrorHandled();

        return Unit.INSTANCE;
    }
}
