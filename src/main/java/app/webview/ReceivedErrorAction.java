package app.webview;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kd.n_2;

import wd.l_2;

import xd.m_2;

public final class ReceivedErrorAction extends m_2 implements l_2<WebViewClientDelegate.WebClientListener, n_2> {
    public final WebResourceRequest request;
    public final WebResourceError error;

    public ReceivedErrorAction(@Nullable WebView view, @Nullable WebResourceRequest request, @Nullable WebResourceError error) {
        super(1);
        this.request = request;
        this.error = error;
    }

    public final n_2 invoke(@NotNull WebViewClientDelegate.WebClientListener it) {
        xd.l_2.f(it, "it");
        it.onReceivedError(this.request, this.error);
        return n_2.a;
    }
}
