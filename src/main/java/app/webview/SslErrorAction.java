package app.webview;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kd.n_2;

import wd.l_2;

import xd.m_2;

public final class SslErrorAction extends m_2 implements l_2<WebViewClientDelegate.WebClientListener, n_2> {
    public SslErrorAction(@Nullable WebView view, @Nullable SslErrorHandler handler, @Nullable SslError error) {
        super(1);
    }

    @NotNull
    public final n_2 invoke(@NotNull WebViewClientDelegate.WebClientListener it) {
        xd.l_2.f(it, "it");

        it.onSslErrorHandled();

        return n_2.a;
    }
}
