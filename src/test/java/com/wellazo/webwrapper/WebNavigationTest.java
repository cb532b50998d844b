/*
 * Starts MainActivity through StartTest.start and drives its MainFragment pages from outside. It
 * does so through calls on the page's navigation bridge, back key events, new VIEW intents,
 * WebViewClient error and renderer callbacks, and synthetic pulls on the WebPage. The helpers find
 * the one unhidden MainFragment, its WebPage and WebView, and the bridge that WebView exposes to
 * scripts. told() runs the main looper one task at a time until the new page has been sent its
 * push. Animations are scaled to zero before each test so the looper can go idle.
 */
package com.wellazo.webwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import app.concurrency.AppPreferences;
import app.webmain.MainFragment;

import com.wellazo.webwrapper.bridges.NavigationBridge;
import com.wellazo.webwrapper.views.WebPage;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 2 and 3: the page's navigation calls, the back key, deep links, the page error screen, pull-to-refresh. */
@RunWith(RobolectricTestRunner.class)
public class WebNavigationTest {

    @Before
    public void animationsOff() {
        // As the device setting: the page's spinner would otherwise draw its frames without end.
        // (A paused Choreographer instead held the window's first layout, and with it every post.)
        ValueAnimator.setDurationScale(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the single unhidden MainFragment, or null if there is none; a second unhidden one
     * fails the assertion, so every call also checks that only one page shows.
     */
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
        // Each MainFragment's layout holds one WebPage under this id; its webView field is the
        // page's WebView.
        return fragment.requireView().findViewById(R.id.mainWebPage);
    }

    private static NavigationBridge navigation(Fragment fragment) {
        // The bridge is the object added to the WebView under the script name SaNavigation; the
        // tests call its methods directly, as the page's script would.
        return (NavigationBridge) shadowOf(page(fragment).webView).getJavascriptInterface("SaNavigation");
    }

    private static String loaded(Fragment fragment) {
        // The URL of the WebView's last load call, as the shadow recorded it.
        return shadowOf(page(fragment).webView).getLastLoadedUrl();
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    private static final String PUSH = "{\"action\":\"PUSH\",\"pathname\":\"/news/1\"}";

    private static void back(MainActivity activity) {
        // Down and up are both sent, as a real key press delivers them; the idle lets the
        // resulting pop or finish take place.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** A drag down at the page's top, as the page sees it while its WebView takes the touches. */
    private static void pullDown(WebPage page) {
        long time = SystemClock.uptimeMillis();
        page.onInterceptTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 10, 300, 0));
        for (int step = 0; step < 50; step++) {
            // Fifty touch-driven overscrolls of 20 pixels upward, 1000 in all, drag the WebView
            // past its top.
            page.webView.overScrollBy(0, -20, 0, 0, 0, 0, 0, 0, true);
        }
        page.onInterceptTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, 300, 0));
    }

    /**
     * Once its script has booted, the new page is told where to go, among its bridges' first calls
     * (escapes aside: the page reads JSON's "\/" as "/").
     */
    private static void told(MainFragment pushed, String navigation) {
        // The new page reports that its script booted; the push is only looked for after this.
        navigation(pushed).booted("");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Each pass runs one queued task and rechecks the last evaluated script; if the queue
        // empties first, isIdle is true and the assertion fails instead of looping forever.
        while (!String.valueOf(shadowOf(page(pushed).webView).getLastEvaluatedJavascript()).replace("\\", "").contains("'push', '" + navigation + "'")) {
            assertFalse(looper.isIdle());
            looper.runOneTask();
        }
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // Only the URL and the main-frame flag vary; the rest describe a plain GET with no
        // redirect or gesture.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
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
        // A failed host lookup, the error reported when a host can't be resolved.
        return new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
    }

    @Test
    public void pushThenPopFromThePageChangesTheShownPageAndAPopAtTheRootLeaves() throws Exception {
        MainActivity activity = (MainActivity) StartTest.start(MainActivity.class, null);
        MainFragment root = shown(activity);

        // The page asks for a push to /news/1, which shows a new MainFragment in place of the
        // root.
        navigation(root).pull(PUSH);
        idle();
        MainFragment pushed = shown(activity);
        assertNotSame(root, pushed);
        // The pushed page must be told the same push once its script boots.
        told(pushed, PUSH);

        navigation(pushed).pull("{\"action\":\"POP\"}");
        idle();
        assertSame(root, shown(activity));
        // The pop removes the pushed fragment rather than only hiding it.
        assertFalse(pushed.isAdded());
        assertFalse(activity.isFinishing());
        navigation(root).pull("{\"action\":\"POP\"}");
        idle();
        // A pop with only the root left finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBackKeyPopsAPushedPageAndLeavesAtTheRoot() throws Exception {
        MainActivity activity = (MainActivity) StartTest.start(MainActivity.class, null);
        MainFragment root = shown(activity);
        navigation(root).pull(PUSH);
        // The pushed page now shows, as the first test checks.
        idle();

        // The first back returns to the root; the second, at the root, finishes the activity.
        back(activity);
        assertSame(root, shown(activity));
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedPageShowsTheErrorScreenAndRefreshReloads() {
        // A launch link's page, on the base URL's host: Refresh leaves the error screen.
        MainActivity activity = (MainActivity) StartTest.start(MainActivity.class, "https://portal.example/news/2");
        MainFragment fragment = shown(activity);
        WebView webView = page(fragment).webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String url = loaded(fragment);
        View errorScreen = fragment.requireView().findViewById(R.id.llErrorContainer);

        // The load of the shown URL starts, as WebView reports before any error for it.
        client.onPageStarted(webView, url, null);
        // A failed image is not the page.
        client.onReceivedError(webView, request("https://cdn.example/logo.png", false), error());
        assertEquals(View.GONE, errorScreen.getVisibility());
        // A main-frame error for the page's own URL brings up the error screen.
        client.onReceivedError(webView, request(url, true), error());
        assertEquals(View.VISIBLE, errorScreen.getVisibility());

        fragment.requireView().findViewById(R.id.btnRefresh).performClick();
        // Refresh asks the WebView to reload exactly once.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // The reload starts the page again.
        client.onPageStarted(webView, url, null);
        assertEquals(View.GONE, errorScreen.getVisibility());
    }

    @Test
    public void aPullDownReloadsThePageUnlessThePageTookThePullOver() {
        MainActivity activity = (MainActivity) StartTest.start(MainActivity.class, null);
        MainFragment root = shown(activity);
        WebPage page = page(root);

        // After handOverPullToRefresh the pull is left to the page and nothing reloads; after
        // handlePullToRefresh the same pull reloads once and sets refreshing.
        navigation(root).handOverPullToRefresh("");
        pullDown(page);
        assertEquals(0, shadowOf(page.webView).getReloadInvocations());
        navigation(root).handlePullToRefresh("");
        pullDown(page);
        assertEquals(1, shadowOf(page.webView).getReloadInvocations());
        assertTrue(page.refreshing);
    }

    @Test
    public void eachDeepLinkLandsWhereItShould() {
        String launch = "https://portal.example/news/2";
        MainActivity activity = (MainActivity) StartTest.start(MainActivity.class, launch);
        // The launch link opens on a new item.
        MainFragment first = shown(activity);
        assertEquals(launch, loaded(first));
        // The launch link leaves two items on the first stack of multiStack.
        assertEquals(2, activity.getNavigationViewModel().navigationItemProducer.multiStack.get(0).size());

        // An e-mail sign-in link is validated in place.
        String validate = "https://portal.example/wrapper/email-auth/login/validate/abc";
        activity.onNewIntent(view(validate));
        idle();
        // The validate link loads in the same fragment, not a new one.
        assertSame(first, shown(activity));
        assertEquals(validate, loaded(first));

        // A tracking link opens on a new item.
        String track = "https://email.portal.example/wrapper/email/track/1";
        activity.onNewIntent(view(track));
        idle();
        MainFragment tracked = shown(activity);
        assertNotSame(first, tracked);
        assertEquals(track, loaded(tracked));

        // A site link is pushed with its path.
        activity.onNewIntent(view("https://portal.example/news/3"));
        idle();
        MainFragment pushed = shown(activity);
        // A link on the site's host shows a further new fragment.
        assertNotSame(tracked, pushed);

        // Any other host opens in ExternalLinkActivity.
        activity.onNewIntent(view("https://elsewhere.example/doc"));
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExternalLinkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://elsewhere.example/doc", started.getStringExtra("ExternalLinkActivityUrl"));
    }

    @Test
    public void aPushTappedWhileTheAppRunsPushesItsPath() {
        MainActivity activity = (MainActivity) StartTest.start(MainActivity.class, null);
        MainFragment root = shown(activity);
        // The tap's intent, as SaMessagingService builds it for content_url "news/43" (PushNotificationTest).
        activity.onNewIntent(view(AppPreferences.getBaseUrl() + "/news/43").setClass(activity, MainActivity.class));
        idle();
        MainFragment pushed = shown(activity);
        assertNotSame(root, pushed);
        told(pushed, "{\"action\":\"PUSH\",\"pathname\":\"/news/43\"}");
        // No activity is started: the tap is handled inside the running MainActivity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aKilledRendererGetsTheFragmentANewWebView() {
        MainActivity activity = (MainActivity) StartTest.start(MainActivity.class, null);
        MainFragment fragment = shown(activity);
        WebView old = page(fragment).webView;
        String url = loaded(fragment);

        // The client returns true, so the renderer's death counts as handled, and the fragment
        // keeps running with a fresh WebView.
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
        // The new WebView is loaded with the URL the old one had.
        assertEquals(url, loaded(fragment));
        // The page's user agent carries the manifest's version.
        assertTrue(page(fragment).webView.getSettings().getUserAgentString().startsWith("sa-android-samw-wrapper/1.0 ("));
    }
}
