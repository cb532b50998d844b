package app.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kd.n_2;

import wd.l_2;

import xd.m_2;

public final class PageStartedAction extends m_2 implements l_2<WebViewClientDelegate.WebClientListener, n_2> {
    public final String url;

    public PageStartedAction(@Nullable WebView view, String url, @Nullable Bitmap favicon) {
        super(1);
        this.url = url;
    }

    public final n_2 invoke(@NotNull WebViewClientDelegate.WebClientListener it) {
        xd.l_2.f(it, "it");

        it.onPageStartedUrl(this.url);

        return n_2.a;
    }
}
