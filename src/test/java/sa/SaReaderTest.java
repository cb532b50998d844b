/*
 * Drives the older app's reader screens through Robolectric against the local server that
 * SaScreenTest starts. It covers article comments and posting, browser links, a listed article's
 * image, the symbol page, ticker search, sign-out, and the server and update popups. Most tests
 * seed the server's fields or the local stores, open an activity through SaHomeTest, then poll
 * with SaDataTest.await until background work shows up on screen or in a store. The two helpers
 * read results back out: find locates a view by type, and comments collects the comment rows of a
 * reader page.
 */
package sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonParser;
import com.wellazo.webwrapper.R;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import saserver.SaServer;
import sa.alrevo.AppCoreActivity;
import sa.alrevo.ContentActivity;
import sa.alrevo.SearchActivity;
import sa.alrevo.SetupCoreActivity;
import sa.alrevo.SymbolActivity;
import sa.calralio.CheckMarketingListener;
import sa.calralio.CheckUpdateListener;
import sa.galralio.Article;
import sa.galralio.Comment;
import sa.galralio.Symbol;
import sa.galralio.User;
import sa.peldetra.SAActivityDialog;
import sa.quarevex.ContentFragment;
import sa.welrolor.ActionsManager;
import sa.welrolor.TickersUpdater;
import sa.zenvatro.CommentDataObject;
import sa.zenvatro.PortfoliosDataObject;
import sa.zenvatro.SearchDataObject;

/** The older version's reader with comments, symbol page, search, menu and popups. */
public class SaReaderTest extends SaScreenTest {
    /**
     * Depth-first, pre-order search that returns the root itself when it already has the wanted
     * type, else the first match among its descendants, else null. Here it finds the nickname
     * dialog's text field inside the dialog's decor view.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        // The instanceof test sits in the loop condition, so a leaf view ends the loop at once and
        // the cast is never reached for it.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Joins the content of every Comment row in the page's list, one per line; rows of other types
     * are skipped, and an empty list gives an empty string.
     */
    private static String comments(ContentFragment page) {
        StringBuilder text = new StringBuilder();
        // The adapter is read on every call, so an await that calls this polls the list as it
        // stands at that moment.
        ListAdapter adapter = page.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Comment) text.append(((Comment) adapter.getItem(i)).content).append('\n');
        }
        return text.toString();
    }

    @Test
    public void articleOpensWithItsCommentsAndAPostedCommentComesBack() throws Exception {
        SaDataTest.signUp(app, "ann@example.com", "secret1");
        // Server comments are keyed by kind and id together; computeIfAbsent creates the list on
        // first use, so this seeded comment sits at index 0.
        server.comments.computeIfAbsent("article/1001", k -> new ArrayList<>()).add(JsonParser.parseString(
                "{id:'7',content:'Services carry it',user_id:'1',created_on:'2024-01-02T10:00:00-05:00',discussion_id:'7',user_nick:'bo',level:1,likes:0}").getAsJsonObject());
        // A news item's comment kept under the same id stays out of the article's.
        CommentDataObject.save(app, new Comment("9", "1001", "mc", "", "On the news", "1", "2024-01-02T10:00:00-05:00", "9", "cy", "", 1, 0));
        ContentFragment article = openArticle();
        ContentActivity reader = (ContentActivity) article.getActivity();
        SaDataTest.await(() -> comments(article).contains("Services carry it"));
        // The locally saved comment shares id 1001 but belongs to a news item, so it must not
        // appear among the article's comments.
        assertFalse(comments(article).contains("On the news"));

        ((EditText) reader.findViewById(R.id.etNewComment)).setText("Margins look good");
        reader.findViewById(R.id.btnPostComment).performClick();
        // The first comment asks for a nickname.
        SaDataTest.await(() -> reader.getSupportFragmentManager().findFragmentByTag("new_user_name_dialog") != null);
        // The nickname dialog is reached through its fragment's tag; find then picks the first
        // EditText in it.
        AlertDialog nickname = (AlertDialog) ((DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("new_user_name_dialog")).getDialog();
        find(nickname.getWindow().getDecorView(), EditText.class).setText("ann");
        // The neutral button confirms the nickname.
        nickname.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Waiting for the dialog to close ensures the nickname is stored before the comment is
        // posted again.
        SaDataTest.await(() -> !nickname.isShowing());

        // Another device signs in meanwhile; the comment still goes up as ann.
        for (String call : new String[]{"signup?full_signup=true&email=bo@example.com&password=x", "sync?email=bo@example.com&password=x"}) {
            // Signs up and syncs a second account directly against the server's port, bypassing
            // the app, so the server's latest sign-in is not the reader's account.
            new java.net.URL("http://localhost:" + SaServer.DEFAULT_PORT + "/iphone_data/" + call).openStream().close();
        }
        ((EditText) reader.findViewById(R.id.etNewComment)).setText("Margins look good");
        // With a nickname now set, this click posts the comment without a dialog.
        reader.findViewById(R.id.btnPostComment).performClick();
        SaDataTest.await(() -> comments(article).contains("Margins look good"));
        // Index 1 is the posted comment, appended after the seeded one at index 0; its nick must
        // be the one set in the dialog, not the second account's.
        assertEquals("ann", server.comments.get("article/1001").get(1).get("user_nick").getAsString());

        // The next reader, with no comments kept on the device, gets it from the server.
        SaHomeTest.closeAll();
        // With nothing kept on the device, the next reader can only show the comment by fetching
        // it from the server.
        CommentDataObject.clearAll(app);
        ContentFragment next = openArticle();
        SaDataTest.await(() -> comments(next).contains("Margins look good"));
    }

    @Test
    public void aBrowserLinkOpensItsArticleAndOneToNoItemClosesTheReader() throws Exception {
        SaDataTest.signUp(app, "ann@example.com", "secret1");
        // A view link to an article path opens the reader and leaves it running.
        assertFalse(SaHomeTest.open(ContentActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://marketnews.example/article/1001"))).isFinishing());
        ActivityController<ContentActivity> other = Robolectric.buildActivity(ContentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://marketnews.example/news/latest"))).create();
        // A link whose path names no item makes the reader finish during create.
        assertTrue(other.get().isFinishing());
        other.destroy();
    }

    @Test
    public void articleFromAListKeepsItsImageNotItsPageLink() throws Exception {
        // openArticle passes the article as a list hands it over, without its text.
        Article article = (Article) openArticle().content;
        // The image URL comes from the listing's uri_image field.
        assertEquals(server.articles.getAsJsonObject("1001").get("uri_image").getAsString(), article.imageURL);
        // The listed article yields an empty author image tag.
        assertEquals("", article.getAuthorImgTag());
    }

    @Test
    public void symbolPageShowsItsQuoteAndAddsToThePortfolio() throws Exception {
        // A portfolio holding only KO is created and selected, so msft is not in it before the
        // menu action.
        long id = PortfoliosDataObject.getInstance().createPortfolio("Income", null);
        PortfoliosDataObject.getInstance().addSlug(id, new Symbol("KO", "ko"));
        PortfoliosDataObject.getInstance().setSelectedPortfolioId(id);
        SymbolActivity symbol = SaHomeTest.open(SymbolActivity.class, new Intent(app, SymbolActivity.class).putExtra("selected_slug", "msft"));
        // Waits until the last-price view shows the quote the server returns for msft.
        SaDataTest.await(() -> ((TextView) symbol.findViewById(R.id.last)).getText().toString().contains("370.3"));

        shadowOf(symbol).clickMenuItem(R.id.action_add);
        // The add action puts the open page's slug into the selected portfolio.
        SaDataTest.await(() -> PortfoliosDataObject.getInstance().getPortfolioByID(id).hasSymbol("msft"));
    }

    @Test
    public void searchFindsATickerAndOpensItsPage() throws Exception {
        // Loads the ticker list into the search store with no listener; the await below waits for
        // it to fill.
        TickersUpdater.update(app, null);
        SaDataTest.await(() -> SearchDataObject.getInstance().getCount() > 0);
        SearchActivity search = SaHomeTest.open(SearchActivity.class, null);
        // Advances the main looper's clock by a second so work the search screen posted with a
        // delay runs before its field is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        AutoCompleteTextView field = search.findViewById(R.id.search_src_text);
        androidx.cursoradapter.widget.CursorAdapter suggestions = (androidx.cursoradapter.widget.CursorAdapter) field.getAdapter();
        // Runs the suggestion query directly and swaps in its cursor, skipping the adapter's
        // filter thread so the result is ready at once.
        suggestions.changeCursor(suggestions.runQueryOnBackgroundThread("micro"));
        // The first suggestion reads as ticker, dash, company name.
        assertEquals("MSFT-Microsoft Corporation", suggestions.convertToString(suggestions.getCursor()));

        // Clicks the first suggestion, passing position 0 with no views.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The symbol page is started with the ticker in upper case as its selected_slug extra.
        assertEquals("MSFT", SaHomeTest.started(SymbolActivity.class).getStringExtra("selected_slug"));
    }

    @Test
    public void signOutReturnsToSetup() throws Exception {
        long id = PortfoliosDataObject.getInstance().createPortfolio("Income", null);
        PortfoliosDataObject.getInstance().addSlug(id, new Symbol("KO", "ko"));
        PortfoliosDataObject.getInstance().setSelectedPortfolioId(id);
        SaDataTest.signUp(app, "bob@example.com", "secret1");
        AppCoreActivity home = SaHomeTest.open(AppCoreActivity.class, null);
        // The sign-out menu item asks for confirmation in an alert dialog, accepted with its
        // positive button.
        shadowOf(home).clickMenuItem(R.id.action_signout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Runs the work that sign-out posted to the main looper before the results are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SaHomeTest.started(SetupCoreActivity.class);
        assertFalse(User.getInstance().isSyncUser());
        // Signing out also removes the local portfolio created above.
        assertEquals(0, PortfoliosDataObject.getInstance().getPortfoliosCount());
    }

    @Test
    public void serverPopupShowsItsQuestion() throws Exception {
        // Adds an actions entry to the server config, holding a question id and text plus left and
        // right button specs.
        server.config.add("actions", JsonParser.parseString("{question:['q_1','Enjoying the app?'],left:['Y','Later',''],right:['Y','No','']}"));
        // Constructing the manager alone fetches the config and starts the popup activity.
        new ActionsManager(app, "20240101", new CheckMarketingListener());
        // Opens the popup activity with the intent that was started, so its dialog is built.
        SaHomeTest.open(SAActivityDialog.class, SaHomeTest.started(SAActivityDialog.class));
        assertEquals("Enjoying the app?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void updatePopupOpensAndItsButtonsAct() throws Exception {
        // Checks the given version string against the server and, here, starts the update popup.
        User.getInstance().checkUpdateVersion(app, "0.9(9)", new CheckUpdateListener());
        Intent popup = SaHomeTest.started(SAActivityDialog.class);
        // The default of true makes this prove the extra was set to false, so this is not a forced
        // update.
        assertFalse(popup.getBooleanExtra("isForceUpdate", true));
        SAActivityDialog host = SaHomeTest.open(SAActivityDialog.class, popup);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SaDataTest.await(() -> host.isFinishing());
        // The positive button opens the app's own store page.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());

        // Reopening the popup from the same intent shows the dialog again; its negative button
        // only closes it, so no activity starts.
        SAActivityDialog later = SaHomeTest.open(SAActivityDialog.class, popup);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SaDataTest.await(() -> later.isFinishing());
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
    }
}
