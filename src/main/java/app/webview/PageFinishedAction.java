package app.webview;

import android.webkit.WebView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kd.n_2;

import wd.l_2;

import xd.m_2;

public final class PageFinishedAction extends m_2 implements l_2<WebViewClientDelegate.WebClientListener, n_2> {
    public final String url;

    public PageFinishedAction(@Nullable WebView view, String url) {
        super(1);
        this.url = url;
    }

    @NotNull
    public final n_2 invoke(@NotNull WebViewClientDelegate.WebClientListener it) {
        xd.l_2.f(it, "it");

        it.onPageFinished(this.url);

        return n_2.a;
    }
}
