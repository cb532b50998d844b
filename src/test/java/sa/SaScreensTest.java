/*
 * Checks two screens of the older reader. The sticky-banner A/B flag from the server must add
 * exactly one ad request to an opened article. The learn-about-pro page must load nothing offline,
 * load when shown again online, and show the internet-required notice when the network drops
 * mid-load. Ad requests are counted from log lines tagged SAAdView, and online state is switched
 * through SaDataTest.setOnline, which backOnline restores after each test.
 */
package sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonParser;
import com.wellazo.webwrapper.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import sa.alrevo.AppCoreActivity;
import sa.alrevo.ContentActivity;
import sa.galralio.Article;
import sa.galralio.Content;
import sa.quarevex.ContentFragment;
import sa.quarevex.WebViewFragment;

/** The older version's A/B test and its offline page screen. */
public class SaScreensTest extends SaScreenTest {
    @After
    public void backOnline() {
        SaDataTest.setOnline(app, true);
    }

    /**
     * Unlike openArticle, this keeps the article's content in the one-item list, and the reader
     * opens at index 0.
     */
    private Intent article() throws Exception {
        return new Intent(app, ContentActivity.class).putExtra("index", 0).putExtra("content_list",
                Content.toJSON(new Content[]{new Article(new org.json.JSONObject(server.articles.get("1001").toString()))}));
    }

    /**
     * True when some TextView in the tree has exactly this text and isShown holds, which also
     * needs every ancestor visible, so a hidden notice does not count.
     */
    private static boolean shows(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) return true;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The ad requests that a reader opened on an article makes (each ends in the stand-in's "no fill"). */
    private int adRequestsOfAReader() throws Exception {
        // Log lines build up over a test, so the count is taken as a difference from this starting
        // value.
        int before = ShadowLog.getLogsForTag("SAAdView").size();
        SaHomeTest.open(ContentActivity.class, article());
        // Settling lets the ad requests finish and log before the reader is closed.
        SaHomeTest.settle();
        SaHomeTest.closeAll();
        return ShadowLog.getLogsForTag("SAAdView").size() - before;
    }

    @Test
    public void stickyBannerTestMakesTheReaderAskForATopBanner() throws Exception {
        // Baseline request count before the flag exists.
        int without = adRequestsOfAReader();
        server.config.add("abtests", JsonParser.parseString("{tests:{sticky_banner_test:true}}"));
        // Opening the home screen is what fetches the A/B tests; the await confirms the request
        // reached the server.
        SaHomeTest.open(AppCoreActivity.class, null);
        SaDataTest.await(() -> server.requests.contains("/api/v1/abtest/get_tests"));
        SaHomeTest.settle();
        // Closing the screens after settling lets the flag's state take effect before the next
        // reader opens.
        SaHomeTest.closeAll();
        assertEquals(without + 1, adRequestsOfAReader());
    }

    @Test
    public void learnAboutProOfflineLoadsNothingAndLoadsWhenShownAgainOnline() throws Exception {
        SaDataTest.signUp(app, "ann@example.com", "secret1");
        // The device goes offline before the reader is built, so the pro page is first shown with
        // no network.
        SaDataTest.setOnline(app, false);
        ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class, article()).setup();
        ContentActivity reader = controller.get();
        ContentFragment page = null;
        for (Fragment f : reader.getSupportFragmentManager().getFragments()) if (f instanceof ContentFragment) page = (ContentFragment) f;
        // Hands the special link straight to the page's web client, as if the user had tapped it
        // in the article.
        page.contentItem.getWebViewClient().shouldOverrideUrlLoading(page.getView().findViewById(R.id.contentWebview), "sa://learn_about_pro");
        // Idling commits the fragment transaction that adds the web view fragment.
        shadowOf(Looper.getMainLooper()).idle();
        WebView pro = (WebView) reader.getSupportFragmentManager().findFragmentByTag(WebViewFragment.class.getSimpleName()).getView();
        assertNull(shadowOf(pro).getLastLoadedUrl());

        SaDataTest.setOnline(app, true);
        // Leaving and returning to the reader re-shows the page; being online now, it loads the
        // base URL plus the pro page path.
        controller.pause().stop().restart().start().resume();
        assertEquals(app.getString(R.string.base_url) + "/page/learn-about-pro", shadowOf(pro).getLastLoadedUrl());

        // The network drops while it loads: the page that ends says the internet is needed.
        SaDataTest.setOnline(app, false);
        // Ends the page load while offline, which makes the reader show the internet-required
        // notice.
        shadowOf(pro).getWebViewClient().onPageFinished(pro, shadowOf(pro).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(reader.getWindow().getDecorView(), app.getString(R.string.internet_required_message)));
        controller.pause().stop().destroy();
    }
}
