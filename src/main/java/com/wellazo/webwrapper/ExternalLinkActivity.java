package com.wellazo.webwrapper;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import app.concurrency.WebViewSettingsKt;
import app.webview.DelegatingWebViewClient;

import com.wellazo.webwrapper.views.WebPage;

import databinding.FileLoadingBinding;

import kd.n_2;

import listeners.PermissionRequestActivity;
import listeners.SaveFileClickListener;

import viewbinding.LogViewBinding;

import wd.r_2;

import xd.m_2;

public final class ExternalLinkActivity extends PermissionRequestActivity {

    public static final int INITIAL_STATE = 0;

    public LogViewBinding binding;

    /**
     * Every permission request is followed by another page load from the intent.
     */
    @Override
    public final void requestPermissions() {
        super.requestPermissions();
        loadUrlFromIntent();
    }

    public final void loadUrlFromIntent() {
       // Nothing loads when the intent has no extras. A missing URL extra becomes an empty string,
       // so loadPage never receives null.
       if (getIntent() != null && getIntent().getExtras() != null ) {
           String url = getIntent().getStringExtra("ExternalLinkActivityUrl");
           url = (url == null) ? "" : url;
           if (binding != null && binding.webPage != null) {
               ((WebPage) binding.webPage).loadPage(url);
           }
       }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.activity_external_link, null, false);
        // Bind the layout's views by hand; a missing view is reported by its resource name.
        int missingId = R.id.externalLinkWebPage;
        WebPage webPage = (WebPage) k7.a_2.D(view, R.id.externalLinkWebPage);
        if (webPage != null) {
            // missingId moves forward before each lookup, so the exception names the view that was
            // actually absent.
            missingId = R.id.rlFileLoader;
            View fileLoaderView = k7.a_2.D(view, R.id.rlFileLoader);
            if (fileLoaderView != null) {
                FileLoadingBinding fileLoading = FileLoadingBinding.bind(fileLoaderView);
                // The layout root must be a FrameLayout, or this cast throws ClassCastException.
                // The root fills two slots of the binding.
                FrameLayout root = (FrameLayout) view;
                LogViewBinding newBinding = new LogViewBinding(root, webPage, fileLoading, root);
                binding = newBinding;
                setContentView(root);

                WebPage page = (WebPage) newBinding.webPage;
                DelegatingWebViewClient webViewClient = new DelegatingWebViewClient();
                String userAgentString = ((WebPage) newBinding.webPage).getSettings().getUserAgentString();
                WebViewSettingsKt.configureWebView(page, webViewClient, fe.j_2.V0(userAgentString, "; wv", ""), null);
                ((WebPage) newBinding.webPage).setDownloadListener(downloadListener);
                // This must come after binding is assigned, because loadUrlFromIntent does nothing
                // while binding is null.
                loadUrlFromIntent();
                return;
            }
        }
        // Reached only when one of the two lookups returned null.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroy() {
        // The null check covers an onCreate that threw before binding was set. The WebView is
        // destroyed before super.onDestroy.
        if (binding != null && binding.webPage != null) {
            ((WebPage) binding.webPage).webView.destroy();
        }
        super.onDestroy();
    }

    public final DownloadHandler downloadHandler = new DownloadHandler();

    /**
     * Receives url, file name, user agent and MIME type for a download. Nothing is saved here; the
     * values go to the download button's listener.
     */
    public final class DownloadHandler extends m_2 implements r_2 {
        public DownloadHandler() {
            super(4);
        }

        @Override
        public final Object o(Object rawUrl, Object rawFileName, Object rawUserAgent, Object rawMimeType) {
            String url = (String) rawUrl;
            String fileName = (String) rawFileName;
            String userAgent = (String) rawUserAgent;
            String mimeType = (String) rawMimeType;
            if (binding != null && binding.fileLoading != null && ((FileLoadingBinding) binding.fileLoading).progressView != null) {
                ((FileLoadingBinding) binding.fileLoading).progressView.setVisibility(View.VISIBLE);
            }
            // setOnClickListener replaces the previous listener, so each download rebinds both
            // buttons to its own arguments.
            if (binding != null && binding.fileLoading != null && ((FileLoadingBinding) binding.fileLoading).downloadButton != null) {
                ((FileLoadingBinding) binding.fileLoading).downloadButton.setOnClickListener(new SaveFileClickListener(ExternalLinkActivity.this, url, fileName, userAgent, mimeType));
            }
            if (binding != null && binding.fileLoading != null && ((FileLoadingBinding) binding.fileLoading).cancelButton != null) {
                ((FileLoadingBinding) binding.fileLoading).cancelButton.setOnClickListener(new e9.a_2(ExternalLinkActivity.this, 9));
            }
            return n_2.a;
        }
    }

    @Override
    public final r_2<String, String, String, String, n_2> provideSettings() {
        return downloadHandler;
    }
}
