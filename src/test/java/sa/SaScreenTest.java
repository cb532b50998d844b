package sa;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.github.johnpersano.supertoasts.SuperActivityToast;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import saserver.SaServer;
import sa.alrevo.ContentActivity;
import sa.galralio.Article;
import sa.galralio.Content;
import sa.galralio.User;
import sa.quarevex.ContentFragment;
import sa.zenvatro.Messages;

/**
 * The old server's stand-in around each test of the older version's screens, signed out, with an
 * empty inbox. A sandbox of their own (its instrumentation differs): the requests and tasks that
 * other test classes' app starts leave running post into their own loopers, not into these screens'.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "saserver")
public abstract class SaScreenTest {
    static {
        // Robolectric's spinner calls its listener on every setSelection, which Android does not.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    SaServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = SaDataTest.startServer();
        User.getInstance().logout(app);
        Messages.getInstance().clear();
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // Toasts queue one after another; one that an earlier test's reader left (its timer dropped
        // with that test's looper) would hold back this test's.
        SuperActivityToast.cancelAllSuperActivityToasts();
    }

    @After
    public void tearDown() throws Exception {
        SaHomeTest.closeAll();
        SaHomeTest.settle();
        server.stop();
    }

    /**
     * Opens article 1001 in the reader as a list hands it over (without its text, which the reader
     * fetches); its page tells the app it has loaded (the WebView host does this on a device).
     */
    ContentFragment openArticle() throws Exception {
        com.google.gson.JsonObject listed = server.articles.getAsJsonObject("1001").deepCopy();
        listed.remove("content");
        Intent intent = new Intent(app, ContentActivity.class).putExtra("index", 0)
                .putExtra("content_list", Content.toJSON(new Content[]{new Article(new org.json.JSONObject(listed.toString()))}));
        ContentActivity reader = SaHomeTest.open(ContentActivity.class, intent);
        ContentFragment page = null;
        for (Fragment f : reader.getSupportFragmentManager().getFragments()) if (f instanceof ContentFragment) page = (ContentFragment) f;
        page.contentItem.getWebViewClient().onPageFinished(new WebView(reader), "about:blank");
        return page;
    }
}
