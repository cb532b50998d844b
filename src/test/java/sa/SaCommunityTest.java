/*
 * Exercises the app's comment likes and replies, the rebinding of a reused comment row, the About
 * dialog and its links, the support mail and problem report, and the rate-us popup through
 * Robolectric. It works against the server inherited from SaScreenTest. Each test first seeds that
 * server's maps (comments, users, config), then opens a screen and drives its views. It waits with
 * SaDataTest.await or SaHomeTest.settle so that network answers reach the main looper before it
 * asserts. Shared helpers flatten a view tree to text while collecting its link URLs, lay out only
 * the comment rows of an article list, and seed a selected one-symbol portfolio so the home
 * activity opens.
 */
package sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonParser;
import com.wellazo.webwrapper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import sa.alrevo.AppCoreActivity;
import sa.alrevo.ContentActivity;
import sa.alrevo.MainActivity;
import sa.galralio.Comment;
import sa.galralio.Symbol;
import sa.galralio.User;
import sa.quarevex.CommentReplyFragment;
import sa.quarevex.ContentFragment;
import sa.quarevex.NotificationFragment;
import sa.zenvatro.PortfoliosDataObject;

/** The older version's comment likes and replies, About and support, and the rate-us popup. */
public class SaCommunityTest extends SaScreenTest {
    /** The text of every TextView under root, one a line, and the links they hold into links. */
    private static String texts(View root, List<String> links) {
        // A TextView is a leaf that yields its text plus a newline, and a ViewGroup yields its
        // children's text depth-first in child order.
        if (root instanceof TextView) {
            CharSequence text = ((TextView) root).getText();
            if (text instanceof Spanned) {
                // Links are appended in the order getSpans returns them, so links.get(0) is the
                // first span of the first TextView reached.
                for (URLSpan link : ((Spanned) text).getSpans(0, text.length(), URLSpan.class)) links.add(link.getURL());
            }
            return text + "\n";
        }
        StringBuilder out = new StringBuilder();
        // Putting the ViewGroup check in the loop condition makes any other kind of view end the
        // loop at once and contribute an empty string.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.append(texts(((ViewGroup) root).getChildAt(i), links));
        }
        return out.toString();
    }

    /** The comment rows of an article's list, as the list lays them out, in order. */
    private static List<View> commentRows(ListView list) {
        List<View> rows = new ArrayList<>();
        // Non-Comment items are skipped, so an index into the result is not an adapter position.
        // Each row is built without a convertView and laid out at 480 px, so its paddings and
        // heights are real.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Comment) rows.add(SaHomeTest.layOut(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** The home screen of a user with a portfolio (without one it hands over to the setup). */
    private static AppCoreActivity home() {
        // A null listener creates the portfolio locally without waiting on the server.
        long id = PortfoliosDataObject.getInstance().createPortfolio("Income", null);
        PortfoliosDataObject.getInstance().addSlug(id, new Symbol("KO", "ko"));
        PortfoliosDataObject.getInstance().setSelectedPortfolioId(id);
        return SaHomeTest.open(AppCoreActivity.class, null);
    }

    /**
     * Throws ClassCastException or NullPointerException if the row has no TextView with this id.
     */
    private static String content(View row) {
        return ((TextView) row.findViewById(R.id.comment_content)).getText().toString();
    }

    @Test
    public void aCommentIsLikedAndRepliedTo() throws Exception {
        // The like and reply then go up as a signed-up user, whose nick is set straight on the
        // server's record.
        SaDataTest.signUp(app, "ann@example.com", "secret1");
        server.users.get("ann@example.com").addProperty("nick", "ann");
        List<com.google.gson.JsonObject> thread = server.comments.computeIfAbsent("article/1001", k -> new ArrayList<>());
        // Each triple is id, content and likes; %1$s fills both id and discussion_id, so both
        // comments are top-level at level 0. For example, {"7", "Services carry it", "2"} becomes
        // a comment with id '7', discussion_id '7' and likes 2.
        for (String[] c : new String[][]{{"7", "Services carry it", "2"}, {"8", "Watch the margins", "0"}}) {
            // The (Object[]) cast hands the String[] to format as its varargs rather than as a
            // single argument.
            thread.add(JsonParser.parseString(String.format("{id:'%1$s',discussion_id:'%1$s',content:'%2$s',likes:%3$s,user_id:'1',"
                    + "created_on:'2024-01-02T10:00:00-05:00',user_nick:'bo',level:0}", (Object[]) c)).getAsJsonObject());
        }
        ContentFragment page = openArticle();
        ContentActivity reader = (ContentActivity) page.getActivity();
        ListView list = page.getListView();
        // Comments load asynchronously, so the test waits until both rows exist before touching
        // them.
        SaDataTest.await(() -> commentRows(list).size() == 2);

        TextView like = commentRows(list).get(0).findViewById(R.id.like_comment);
        like.performClick();
        // The label shows 2 + 1 at once, while the server's count is awaited separately because
        // the rating request is asynchronous.
        assertEquals("3 Like", like.getText().toString());
        SaDataTest.await(() -> thread.get(0).get("likes").getAsInt() == 3);

        commentRows(list).get(0).findViewById(R.id.reply_comment).performClick();
        SaHomeTest.settle();
        // The reply screen is found by its class's simple name as tag and must be visible, not
        // just added.
        assertTrue(reader.getSupportFragmentManager().findFragmentByTag(CommentReplyFragment.class.getSimpleName()).isVisible());
        ((EditText) reader.findViewById(R.id.etNewComment)).setText("Agreed, and buybacks");
        reader.findViewById(R.id.btnPostComment).performClick();
        // The reply goes up under comment 7 and shows below it, indented.
        SaDataTest.await(() -> commentRows(list).size() == 3);
        // The reply is appended as the thread's second entry and carries its parent's id as
        // discussion_id.
        assertEquals("7", thread.get(1).get("discussion_id").getAsString());
        List<View> rows = commentRows(list);
        assertEquals("Agreed, and buybacks", content(rows.get(1)));
        // Indentation is compared through the left padding of comment_container, reply against
        // parent.
        assertTrue(rows.get(1).findViewById(R.id.comment_container).getPaddingLeft() > rows.get(0).findViewById(R.id.comment_container).getPaddingLeft());

        // A reply broadcast for comment 8 starts a reply to it and likes nothing.
        reader.getSupportFragmentManager().popBackStackImmediate();
        // The baseline count lets the later assertion prove that the broadcast sent no rating
        // request.
        int ratings = Collections.frequency(server.requests, "/iphone_data/rating_comment");
        // setPackage makes the broadcast explicit, so it reaches receivers in the app.
        reader.sendBroadcast(new Intent(ContentActivity.EXTRA_REPLAY_COMMENT).putExtra("id", "8").setPackage(app.getPackageName()));
        SaHomeTest.settle();
        // The reply screen opened by the broadcast targets comment 8, not the 7 used before.
        assertEquals("8", ((CommentReplyFragment) reader.getSupportFragmentManager().findFragmentByTag(CommentReplyFragment.class.getSimpleName())).getParentIdComment());
        assertEquals(ratings, Collections.frequency(server.requests, "/iphone_data/rating_comment"));
    }

    @Test
    public void aReusedCommentRowShowsItsOwnLikesDividerAndNoonHour() throws Exception {
        List<com.google.gson.JsonObject> thread = server.comments.computeIfAbsent("article/1001", k -> new ArrayList<>());
        // Each row is id, content, likes, local time and level. Both share discussion_id 7, so
        // comment 8 is a level-1 reply with 2 likes.
        for (String[] c : new String[][]{{"7", "Services carry it", "0", "12:30", "0"}, {"8", "Watch the margins", "2", "13:00", "1"}}) {
            thread.add(JsonParser.parseString(String.format("{id:'%1$s',discussion_id:'7',content:'%2$s',likes:%3$s,user_id:'1',"
                    + "created_on:'2024-01-02T%4$s:00-05:00',user_nick:'bo',level:%5$s}", (Object[]) c)).getAsJsonObject());
        }
        ListView list = openArticle().getListView();
        SaDataTest.await(() -> commentRows(list).size() == 2);
        // top becomes the adapter position of the first Comment, past any header items.
        int top = 0;
        while (!(list.getAdapter().getItem(top) instanceof Comment)) top++;

        // The reply's row, with its likes and no divider, is reused for the top-level comment.
        View row = SaHomeTest.layOut(list.getAdapter().getView(top, list.getAdapter().getView(top + 1, null, list), list));
        // Position top+1's view (the reply) is the convertView for position top. The 0-like label,
        // the visible divider and the date must therefore all be rebound, and 12:30 must read as
        // 12:30 PM.
        assertEquals("Services carry it", content(row));
        assertEquals("Like", ((TextView) row.findViewById(R.id.like_comment)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.divider).getVisibility());
        assertEquals("Jan 02 12:30 PM", ((TextView) row.findViewById(R.id.comment_date)).getText().toString());
    }

    @Test
    public void aboutShowsTheVersionAndItsLinksOpen() throws Exception {
        SaHomeTest.open(MainActivity.class, null);
        // settle lets the start finish storing what it saves before the sign-out below.
        SaHomeTest.settle();
        // A sign-out keeps the installed version that the start stored.
        User.getInstance().logout(app);
        AppCoreActivity home = home();
        // About is reached through the home screen's options menu.
        shadowOf(home).clickMenuItem(R.id.action_about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        List<String> links = new ArrayList<>();
        String text = texts(shadowOf(about).getView(), links);
        // The text is passed as the failure message so that a miss shows what the dialog held.
        assertTrue(text, text.contains("V1.0(1)"));
        assertEquals(3, links.size());
        // Child 0 of the dialog's view is taken as the chart credit; clicking its first URLSpan
        // must open the first collected link.
        TextView chartCredit = (TextView) ((ViewGroup) shadowOf(about).getView()).getChildAt(0);
        ((Spanned) chartCredit.getText()).getSpans(0, chartCredit.length(), URLSpan.class)[0].onClick(chartCredit);
        // started skips any other activity started meanwhile and waits for a VIEW intent.
        Intent opened = SaHomeTest.started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals(links.get(0), opened.getDataString());
    }

    @Test
    public void supportMailAndProblemReport() throws Exception {
        AppCoreActivity home = home();
        shadowOf(home).clickMenuItem(R.id.action_support);
        // The mail is wrapped in a chooser, and the send intent itself rides in EXTRA_INTENT.
        Intent chooser = SaHomeTest.started(i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body must carry the app info line with the user agent's product and version.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Info: SA Web/1.0 (Android"));

        shadowOf(home).clickMenuItem(R.id.action_report_bug);
        SaHomeTest.settle();
        // The problem report is a DialogFragment tagged "dialog"; its AlertDialog holds the form.
        AlertDialog report = (AlertDialog) ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ViewGroup fields = (ViewGroup) shadowOf(report).getView();
        ((EditText) fields.getChildAt(1)).setText("ann@example.com");
        ((EditText) fields.getChildAt(2)).setText("The chart stays blank");
        // Children 1 and 2 of the form are taken as the email and description fields, so
        // reordering the layout breaks these casts.
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SaDataTest.await(() -> !server.reports.isEmpty());
        assertEquals("ann@example.com", server.reports.get(0).get("question[email]"));
        // The posted content is the typed text, blank lines, a dashed separator and then the app
        // info.
        assertTrue(server.reports.get(0).get("question[content]").startsWith("The chart stays blank\n\n\n----------\nApp Info: SA Web/1.0"));
        // Success is shown as a further alert whose message is awaited.
        SaDataTest.await(() -> "Your message was sent.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void rateUsAsksOnceAfterEightReadNotificationsAndRateOpensTheStore() throws Exception {
        // The popup is enabled only through the server's rate_us config entry.
        server.config.add("rate_us", JsonParser.parseString("{display: true}"));
        NotificationFragment inbox = new NotificationFragment();
        // Seven reads stay one short of eight, so opening home must not yet report the popup.
        for (int i = 0; i < 7; i++) inbox.seenContent(null);
        home();
        SaHomeTest.settle();
        assertEquals(0, Collections.frequency(server.requests, "/iphone_data/display_rate_us_popup"));

        // The eighth read reaches the threshold, and home is restarted because the check runs when
        // the activity starts.
        inbox.seenContent(null);
        SaHomeTest.closeAll();
        SaHomeTest.open(AppCoreActivity.class, null);
        SaDataTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Enjoying the app?".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button opens the store page built from the app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), SaHomeTest.started(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());

        // Shown once: the next start asks no more.
        SaHomeTest.closeAll();
        SaHomeTest.open(AppCoreActivity.class, null);
        SaHomeTest.settle();
        // The popup request count stays at 1 after the third start.
        assertEquals(1, Collections.frequency(server.requests, "/iphone_data/display_rate_us_popup"));
    }
}
