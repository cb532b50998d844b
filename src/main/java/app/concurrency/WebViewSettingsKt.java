/*
 * Prepares a WebPage for a web app: enables scripts, pop-up windows, storage and file access, sets
 * the user agent, exposes each bridge object to page JavaScript under its own name, and attaches
 * the given client last.
 */
package app.concurrency;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.wellazo.webwrapper.bridges.Bridge;
import com.wellazo.webwrapper.views.WebPage;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;

public final  class WebViewSettingsKt {
    public static final void configureWebView(WebPage webPage, WebViewClient client, String userAgent, Collection<? extends Bridge> bridges) {

        Intrinsics.checkNotNullParameter(userAgent, "userAgent");

        WebSettings settings = webPage.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // With wide viewport off, page layout width follows the view's width rather than a
        // viewport meta tag.
        settings.setUseWideViewPort(false);
        settings.setUserAgentString(userAgent);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);

        // Before API 33 the force dark strategy is set through the support library.
        if (Build.VERSION.SDK_INT < 33 && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
            // Pages keep their own dark styles instead of having their colours darkened
            // automatically.
            WebSettingsCompat.setForceDarkStrategy(settings, WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY);
        }

        // A null collection skips registration, as an empty one does.
        if (bridges != null) {
            for (Bridge bridge : bridges) {
                String interfaceName = bridge.getBridgeName();
                // Throws if a bridge reports a null name.
                Intrinsics.checkNotNullParameter(interfaceName, "interfaceName");
                webPage.webView.addJavascriptInterface(bridge, interfaceName);
            }

        }

        webPage.setWebViewClient(client);
    }
}
