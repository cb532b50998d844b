/*
 * Activity that shows one URL, taken from the intent extra ExternalLinkActivityUrl, in a web page
 * view and offers downloads from it. onCreate binds the layout by hand, configures the web view
 * with a user agent stripped of its "; wv" marker, sets the inherited permission helper as
 * download listener and loads the URL. requestPermissions loads the URL again after the base class
 * runs. The Function4 returned by provideSettings, when invoked with a download's URL, file name,
 * user agent and MIME type, opens a file-loading panel whose buttons save the file or hide the
 * panel.
 */
package com.wellazo.webwrapper;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import app.concurrency.WebViewSettingsKt;
import app.webview.DelegatingWebViewClient;

import com.wellazo.webwrapper.views.WebPage;

import databinding.ActivityExternalLinkBinding;
import databinding.FileLoadingBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import listeners.PermissionRequestActivity;
import listeners.SaveFileClickListener;

import views.ViewFinder;

public final class ExternalLinkActivity extends PermissionRequestActivity {

    /**
     * Null until onCreate completes binding; later methods null-check it before use.
     */
    public ActivityExternalLinkBinding binding;

    @Override
    public final void requestPermissions() {
        super.requestPermissions();
        // The intent URL is loaded again each time permissions are requested, after the base class
        // has handled the request.
        loadUrlFromIntent();
    }

    public final void loadUrlFromIntent() {
       // Nothing loads when the intent has no extras. A missing URL extra becomes an empty string,
       // so loadUrl never receives null.
       if (getIntent() != null && getIntent().getExtras() != null ) {
           String url = getIntent().getStringExtra("ExternalLinkActivityUrl");
           url = (url == null) ? "" : url;
           if (binding != null && binding.webPage != null) {
               ((WebPage) binding.webPage).loadUrl(url);
           }
       }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.activity_external_link, null, false);
        // Bind the layout's views by hand; a missing view is reported by its resource name.
        int missingId = R.id.externalLinkWebPage;
        WebPage webPage = (WebPage) ViewFinder.findChildViewById(view, R.id.externalLinkWebPage);
        if (webPage != null) {
            // missingId is moved on before each lookup, so if this one fails the exception names
            // rlFileLoader rather than the web page.
            missingId = R.id.rlFileLoader;
            View fileLoaderView = ViewFinder.findChildViewById(view, R.id.rlFileLoader);
            if (fileLoaderView != null) {
                FileLoadingBinding fileLoading = FileLoadingBinding.bind(fileLoaderView);
                // The layout root must be a FrameLayout, or this cast throws ClassCastException.
                FrameLayout root = (FrameLayout) view;
                ActivityExternalLinkBinding newBinding = new ActivityExternalLinkBinding(root, webPage, fileLoading);
                binding = newBinding;
                setContentView(root);

                WebPage page = (WebPage) newBinding.webPage;
                DelegatingWebViewClient webViewClient = new DelegatingWebViewClient();
                // The default user agent with each exact-case "; wv" removed, e.g. "(Linux; U;
                // wv)" becomes "(Linux; U)"; configureWebView receives it with a fresh
                // DelegatingWebViewClient and null as its last argument.
                String userAgentString = ((WebPage) newBinding.webPage).getSettings().getUserAgentString();
                WebViewSettingsKt.configureWebView(page, webViewClient, StringsKt.replace(userAgentString, "; wv", "", false), null);
                ((WebPage) newBinding.webPage).setDownloadListener(permissionHelper);
                // The URL is loaded only after the client, settings and download listener above
                // are in place.
                loadUrlFromIntent();
                return;
            }
        }
        // Reached when either lookup returned null; the message gives the full resource name of
        // the first view that was missing.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroy() {
        // Destroying the WebView releases its resources; it is skipped when onCreate failed before
        // a binding existed.
        if (binding != null && binding.webPage != null) {
            ((WebPage) binding.webPage).webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * One handler per activity, created with it and returned by provideSettings.
     */
    public final DownloadHandler downloadHandler = new DownloadHandler();

    public final class DownloadHandler extends Lambda implements Function4 {
        public DownloadHandler() {
            super(4);
        }

        @Override
        public final Object invoke(Object rawUrl, Object rawFileName, Object rawUserAgent, Object rawMimeType) {
            String url = (String) rawUrl;
            String fileName = (String) rawFileName;
            String userAgent = (String) rawUserAgent;
            String mimeType = (String) rawMimeType;
            // Each step checks the binding chain on its own, so a missing piece skips only that
            // step and not the others.
            if (binding != null && binding.fileLoading != null && binding.fileLoading.root != null) {
                binding.fileLoading.root.setVisibility(View.VISIBLE);
            }
            if (binding != null && binding.fileLoading != null && binding.fileLoading.btnLoadFile != null) {
                // The save listener is replaced on every invocation, so the load button always
                // acts on the most recent file offered.
                binding.fileLoading.btnLoadFile.setOnClickListener(new SaveFileClickListener(ExternalLinkActivity.this, url, fileName, userAgent, mimeType));
            }
            if (binding != null && binding.fileLoading != null && binding.fileLoading.btnCancel != null) {
                // Cancel hides the panel again and leaves the page open.
                binding.fileLoading.btnCancel.setOnClickListener(v -> binding.fileLoading.root.setVisibility(View.GONE));
            }
            return Unit.INSTANCE;
        }
    }

    @Override
    public final Function4<String, String, String, String, Unit> provideSettings() {
        return downloadHandler;
    }
}
