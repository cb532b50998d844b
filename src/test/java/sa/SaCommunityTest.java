package sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonParser;
import com.wellazo.webwrapper.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import saserver.SaServer;
import sa.alrevo.ContentActivity;
import sa.galralio.Article;
import sa.galralio.Comment;
import sa.galralio.Content;
import sa.galralio.User;
import sa.quarevex.CommentReplyFragment;
import sa.quarevex.ContentFragment;

/** The older version's comment likes and replies. */
// The sandbox of SaHomeTest and SaReaderTest (the same instrumentation).
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "saserver")
public class SaCommunityTest {
    private SaServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = SaDataTest.startServer();
        User.getInstance().logout(app);
    }

    @After
    public void tearDown() throws Exception {
        SaHomeTest.closeAll();
        SaHomeTest.settle();
        server.stop();
    }

    /** The comment rows of an article's list, as the list lays them out, in order. */
    private static List<View> commentRows(ListView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Comment) rows.add(SaHomeTest.layOut(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static String content(View row) {
        return ((TextView) row.findViewById(R.id.comment_content)).getText().toString();
    }

    @Test
    public void aCommentIsLikedAndRepliedTo() throws Exception {
        SaDataTest.signUp(app, "ann@example.com", "secret1");
        server.users.get("ann@example.com").addProperty("nick", "ann");
        List<com.google.gson.JsonObject> thread = server.comments.computeIfAbsent("article/1001", k -> new ArrayList<>());
        for (String[] c : new String[][]{{"7", "Services carry it", "2"}, {"8", "Watch the margins", "0"}}) {
            thread.add(JsonParser.parseString(String.format("{id:'%1$s',discussion_id:'%1$s',content:'%2$s',likes:%3$s,user_id:'1',"
                    + "created_on:'2024-01-02T10:00:00-05:00',user_nick:'bo',level:0}", (Object[]) c)).getAsJsonObject());
        }
        com.google.gson.JsonObject listed = server.articles.getAsJsonObject("1001").deepCopy();
        listed.remove("content");
        ContentActivity reader = SaHomeTest.open(ContentActivity.class, new Intent(app, ContentActivity.class)
                .putExtra("content_list", Content.toJSON(new Content[]{new Article(new org.json.JSONObject(listed.toString()))})));
        ContentFragment page = null;
        for (Fragment f : reader.getSupportFragmentManager().getFragments()) if (f instanceof ContentFragment) page = (ContentFragment) f;
        page.contentItem.getWebViewClient().onPageFinished(new WebView(reader), "about:blank");
        ListView list = page.getListView();
        SaDataTest.await(() -> commentRows(list).size() == 2);

        TextView like = commentRows(list).get(0).findViewById(R.id.like_comment);
        like.performClick();
        assertEquals("3 Like", like.getText().toString());
        SaDataTest.await(() -> thread.get(0).get("likes").getAsInt() == 3);

        commentRows(list).get(0).findViewById(R.id.reply_comment).performClick();
        SaHomeTest.settle();
        assertTrue(reader.getSupportFragmentManager().findFragmentByTag(CommentReplyFragment.class.getSimpleName()).isVisible());
        ((EditText) reader.findViewById(R.id.etNewComment)).setText("Agreed, and buybacks");
        reader.findViewById(R.id.btnPostComment).performClick();
        // The reply goes up under comment 7 and shows below it, indented.
        SaDataTest.await(() -> commentRows(list).size() == 3);
        assertEquals("7", thread.get(1).get("discussion_id").getAsString());
        List<View> rows = commentRows(list);
        assertEquals("Agreed, and buybacks", content(rows.get(1)));
        assertTrue(rows.get(1).findViewById(R.id.comment_container).getPaddingLeft() > rows.get(0).findViewById(R.id.comment_container).getPaddingLeft());
    }
}
