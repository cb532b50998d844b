package app.concurrency;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.wellazo.webwrapper.bridges.Bridge;
import com.wellazo.webwrapper.views.WebPage;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import kotlin.jvm.internal.Intrinsics;
import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

public final  class WebViewSettingsKt {
    public static final void configureWebView(WebPage webPage, WebViewClient client, String userAgent, Collection<? extends Bridge> bridges) {

        Intrinsics.checkNotNullParameter(userAgent, "userAgent");

        WebSettings settings = webPage.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(false);
        settings.setUserAgentString(userAgent);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);

        // Before API 33 the force dark strategy is set through the support library boundary.
        if (Build.VERSION.SDK_INT < 33) {

            c2.a_2.d_2 forceDarkStrategy = c2.g_2.a;
            Collection featureSet = Collections.unmodifiableSet(c2.a_2.c);
            HashSet matchingFeatures = new HashSet<>();

            for (c2.e_2 feature : (Collection<c2.e_2>) featureSet) {
                if (feature.b().equals("FORCE_DARK_STRATEGY")) {
                    matchingFeatures.add(feature);
                }
            }

            if (matchingFeatures.isEmpty()) {
                throw new RuntimeException("Unknown feature FORCE_DARK_STRATEGY");
            }

            boolean supported = false;
            for (c2.e_2 feature : (HashSet<c2.e_2>) matchingFeatures) {
                if (feature.a()) {
                    supported = true;
                    break;
                }
            }

            if (supported) {
                if (!c2.g_2.a.d()) {
                    throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                }
                qf.a_2.a(WebSettingsBoundaryInterface.class,
                        ((WebkitToCompatConverterBoundaryInterface) c2.h_2.a_2.a.a).convertSettings(settings))
                        .setForceDarkBehavior(1);
            }
        }

        if (bridges != null) {
            for (Bridge bridge : bridges) {
                String interfaceName = bridge.getBridgeName();
                Intrinsics.checkNotNullParameter(interfaceName, "interfaceName");
                webPage.webView.addJavascriptInterface(bridge, interfaceName);
            }

        }

        webPage.setWebViewClient(client);
    }
}
