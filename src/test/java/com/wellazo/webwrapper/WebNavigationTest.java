package com.wellazo.webwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import app.webmain.MainFragment;

import com.wellazo.webwrapper.bridges.NavigationBridge;
import com.wellazo.webwrapper.views.WebPage;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** Jobs 2 and 3: the page's navigation calls, the back key, deep links, the page error screen. */
@RunWith(RobolectricTestRunner.class)
public class WebNavigationTest {

    @Before
    public void framesOnlyAsTheClockMoves() {
        // The page's spinner animates forever: an idle looper would draw its frames without end.
        ShadowChoreographer.setPaused(true);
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
    public void eachDeepLinkLandsWhereItShould() {
        String launch = "https://portal.example/news/2";
        MainActivity activity = (MainActivity) StartTest.start(MainActivity.class, launch);
        // The launch link opens on a new item.
        MainFragment first = shown(activity);
        assertEquals(launch, loaded(first));
        assertEquals(2, activity.getNavigationViewModel().navigationItemProducer.multiStack.get(0).size());

        // An e-mail sign-in link is validated in place.
        String validate = "https://portal.example/wrapper/email-auth/login/validate/abc";
        activity.onNewIntent(view(validate));
        idle();
        assertSame(first, shown(activity));
        assertEquals(validate, loaded(first));

        // A tracking link opens on a new item.
        String track = "https://email.news.example/wrapper/email/track/1";
        activity.onNewIntent(view(track));
        idle();
        MainFragment tracked = shown(activity);
        assertNotSame(first, tracked);
        assertEquals(track, loaded(tracked));

        // A site link is pushed with its path.
        activity.onNewIntent(view("https://portal.example/news/3"));
        idle();
        MainFragment pushed = shown(activity);
        assertNotSame(tracked, pushed);

        // Any other host opens in ExternalLinkActivity.
        activity.onNewIntent(view("https://elsewhere.example/doc"));
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExternalLinkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://elsewhere.example/doc", started.getStringExtra("ExternalLinkActivityUrl"));
    }

    @Test
    public void aKilledRendererGetsTheFragmentANewWebView() {
        MainActivity activity = (MainActivity) StartTest.start(MainActivity.class, null);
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
}
