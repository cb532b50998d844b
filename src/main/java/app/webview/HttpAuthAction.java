package app.webview;

import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kd.n_2;

import wd.l_2;

import xd.m_2;

public final class HttpAuthAction extends m_2 implements l_2<WebViewClientDelegate.WebClientListener, n_2> {
    public HttpAuthAction(@Nullable WebView view, @Nullable HttpAuthHandler handler, @Nullable String host, @Nullable String realm) {
        super(1);
    }

    @NotNull
    public final n_2 invoke(@NotNull WebViewClientDelegate.WebClientListener it) {
        xd.l_2.f(it, "it");

        it.onHttpAuthRequest();

        return n_2.a;
    }
}
