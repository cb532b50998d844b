package com.wellazo.webwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.service.media.MediaBrowserService;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import app.webmain.MainFragment;

import com.wellazo.webwrapper.bridges.NavigationBridge;
import com.wellazo.webwrapper.player.MediaPlaybackService;
import com.wellazo.webwrapper.views.WebPage;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 2 and 3: the page's navigation calls, the back key, deep links, the page error screen. */
@RunWith(RobolectricTestRunner.class)
public class WebNavigationTest {

    @Before
    public void deviceWithWebViewAndPlayer() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        ShadowWebView.setCurrentWebViewPackage(webView);
        Application app = RuntimeEnvironment.getApplication();
        ComponentName player = new ComponentName(app, MediaPlaybackService.class);
        MediaPlaybackService service = Robolectric.setupService(MediaPlaybackService.class);
        for (Intent bind : new Intent[]{new Intent(MediaBrowserService.SERVICE_INTERFACE).setComponent(player), new Intent(app, MediaPlaybackService.class)}) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, player, service.onBind(bind));
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainFragment shown(MainActivity activity) {
        MainFragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment && !fragment.isHidden()) {
                assertEquals(null, shown);
                shown = (MainFragment) fragment;
            }
        }
        return shown;
    }

    private static WebPage page(Fragment fragment) {
        return fragment.requireView().findViewById(R.id.mainWebPage);
    }

    private static NavigationBridge navigation(Fragment fragment) {
        return (NavigationBridge) shadowOf(page(fragment).webView).getJavascriptInterface("SaNavigation");
    }

    private static String loaded(Fragment fragment) {
        return shadowOf(page(fragment).webView).getLastLoadedUrl();
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    @Test
    public void pushThenPopFromThePageChangesTheShownPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment root = shown(activity);

        navigation(root).pull("{\"action\":\"PUSH\",\"pathname\":\"/news/1\"}");
        idle();
        MainFragment pushed = shown(activity);
        assertNotSame(root, pushed);
        assertTrue(root.isHidden());
        // Once its script has booted, the pushed page is told where to go.
        navigation(pushed).booted("");
        idle();
        String script = shadowOf(page(pushed).webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("__WRAPPER_EMIT__('SaNavigation', 'push', '{\"action\":\"PUSH\""));

        navigation(pushed).pull("{\"action\":\"POP\"}");
        idle();
        assertSame(root, shown(activity));
        assertFalse(pushed.isAdded());
    }

    @Test
    public void theBackKeyPopsAndAPopAtTheRootLeaves() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment root = shown(activity);
        navigation(root).pull("{\"action\":\"PUSH\",\"pathname\":\"/news/1\"}");
        idle();
        assertNotSame(root, shown(activity));

        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertSame(root, shown(activity));
        assertFalse(activity.isFinishing());

        navigation(root).pull("{\"action\":\"POP\"}");
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachDeepLinkLandsWhereItShould() {
        String launch = "https://portal.example/news/2";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, view(launch)).setup();
        MainActivity activity = controller.get();
        idle();
        // The launch link opens on a new item.
        MainFragment first = shown(activity);
        assertEquals(launch, loaded(first));
        assertEquals(2, activity.getNavigationViewModel().navigationItemProducer.multiStack.get(0).size());

        // An e-mail sign-in link is validated in place.
        String validate = "https://portal.example/wrapper/email-auth/login/validate/abc";
        controller.newIntent(view(validate));
        idle();
        assertSame(first, shown(activity));
        assertEquals(validate, loaded(first));

        // A tracking link opens on a new item.
        String track = "https://email.news.example/wrapper/email/track/1";
        controller.newIntent(view(track));
        idle();
        MainFragment tracked = shown(activity);
        assertNotSame(first, tracked);
        assertEquals(track, loaded(tracked));

        // A site link is pushed with its path.
        controller.newIntent(view("https://portal.example/news/3"));
        idle();
        MainFragment pushed = shown(activity);
        assertNotSame(tracked, pushed);
        navigation(pushed).booted("");
        idle();
        String script = shadowOf(page(pushed).webView).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("'push', '{\"action\":\"PUSH\",\"pathname\":\"\\\\/news\\\\/3\"}'"));

        // Any other host opens in ExternalLinkActivity.
        controller.newIntent(view("https://elsewhere.example/doc"));
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExternalLinkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://elsewhere.example/doc", started.getStringExtra("ExternalLinkActivityUrl"));
    }

    @Test
    public void aFailedPageShowsTheErrorScreenAndRefreshReloads() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment fragment = shown(activity);
        WebView webView = page(fragment).webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String url = loaded(fragment);
        View errorScreen = fragment.requireView().findViewById(R.id.llErrorContainer);

        client.onPageStarted(webView, url, null);
        client.onReceivedError(webView, request("https://cdn.example/logo.png"), error());
        assertEquals(View.GONE, errorScreen.getVisibility());
        client.onReceivedError(webView, request(url), error());
        assertEquals(View.VISIBLE, errorScreen.getVisibility());

        fragment.requireView().findViewById(R.id.btnRefresh).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        page(fragment).setRefreshing(true);
        client.onPageStarted(webView, url, null);
        assertEquals(View.GONE, errorScreen.getVisibility());
        assertFalse(page(fragment).refreshing);
    }

    @Test
    public void aKilledRendererGetsTheFragmentANewWebView() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment fragment = shown(activity);
        WebView old = page(fragment).webView;
        String url = loaded(fragment);

        assertTrue(shadowOf(old).getWebViewClient().onRenderProcessGone(old, new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return false;
            }

            @Override
            public int rendererPriorityAtExit() {
                return 0;
            }
        }));
        assertNotSame(old, page(fragment).webView);
        assertEquals(url, loaded(fragment));
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }

    private static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
    }
}
