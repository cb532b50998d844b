/*
 * Tests the start routing, push handling, link extras, the sign-up steps and the home tabs through
 * Robolectric, plus static helpers that the other screen tests share. open records each activity
 * controller so that closeAll can pause, stop and destroy them. started drains the application's
 * queue of started activities until a wanted intent appears. settle waits until the HTTP pool, the
 * app pool, the AsyncTask pool and the main looper are all idle. rows, layOut and push read list
 * contents, lay out list rows and save inbox messages for the tests.
 */
package sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gcm.GCMBaseIntentService;
import com.wellazo.webwrapper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import sa.alrevo.AppCoreActivity;
import sa.alrevo.ContentActivity;
import sa.alrevo.MainActivity;
import sa.alrevo.SetupCoreActivity;
import sa.alrevo.SymbolActivity;
import sa.galralio.Content;
import sa.galralio.Message;
import sa.galralio.Symbol;
import sa.galralio.User;
import sa.gcm.GCMIntentService;
import sa.peldetra.SAActivityDialog;
import sa.quarevex.CreatePassFragment;
import sa.quarevex.CreatePortfolioFragment;
import sa.quarevex.NotificationFragment;
import sa.ui.widget.SearchView;
import sa.zenvatro.Messages;
import sa.zenvatro.PortfoliosDataObject;
import sa.zenvatro.SearchDataObject;

/** The older version's start, sign-up and home tabs, against the old server's stand-in. */
public class SaHomeTest extends SaScreenTest {
    /**
     * Waits until the app's requests and background tasks have ended and their answers are
     * handled, so that none reaches a stopped server or the next test's main looper.
     */
    static void settle() throws Exception {
        // Reflection reads AsyncHttpClient's private threadPool from the SAHttpClient singleton,
        // so it depends on that field's name and on the pool being a ThreadPoolExecutor.
        java.lang.reflect.Field field = com.loopj.android.http.AsyncHttpClient.class.getDeclaredField("threadPool");
        field.setAccessible(true);
        ThreadPoolExecutor http = (ThreadPoolExecutor) field.get(sa.calnovan.SAHttpClient.getInstance());
        ThreadPoolExecutor app = ApplicationState.getThreadPoolExecutor(), tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // All four must be idle in the same check. An answer posted to the looper after a pool
        // drains keeps the looper busy, so the wait goes on.
        SaDataTest.await(() -> idle(http) && idle(app) && idle(tasks) && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static boolean idle(ThreadPoolExecutor pool) {
        // A pool counts as idle with no running task and an empty queue.
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    /**
     * Static, so it collects controllers across a test until closeAll clears it.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts an activity the way Android does; closeAll ends it after the test. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Robolectric's setup() drives the activity through create, start, postCreate, resume and
        // visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    static void closeAll() {
        for (ActivityController<?> controller : opened) {
            // Every controller opened since the last closeAll is paused, stopped and destroyed in
            // that order.
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    /** The next activity started of the given class, skipping others (popups, trampolines). */
    static Intent started(Class<? extends Activity> type) throws InterruptedException {
        // Intents without an explicit component never match the class.
        return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()));
    }

    /** The next activity started that is wanted, skipping others. */
    static Intent started(java.util.function.Predicate<Intent> wanted) throws InterruptedException {
        Intent[] found = new Intent[1];
        SaDataTest.await(() -> {
            // Intents that do not match are taken off the queue and lost to later calls. Draining
            // stops at the first match, so later intents stay queued.
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (wanted.test(i)) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> type) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        // A fragment that exists but is not resumed yields null, so an await on it keeps waiting.
        return f != null && f.isResumed() ? f : null;
    }

    /** What the rows of a screen's list show: content titles, symbols with prices, messages. */
    static String rows(View root) {
        ListAdapter adapter = ((ListView) root.findViewById(R.id.uitable_listview)).getAdapter();
        StringBuilder text = new StringBuilder();
        // A missing adapter yields an empty string, and each item gives one line: a Symbol slug
        // aapl priced 189.5 reads "aapl 189.5".
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            text.append(item instanceof Content ? ((Content) item).title
                    : item instanceof Symbol ? ((Symbol) item).getSlug() + " " + ((Symbol) item).getPrice()
                    : item instanceof Message ? ((Message) item).alert : String.valueOf(item)).append('\n');
        }
        return text.toString();
    }

    /** A list row as the list lays it out on a 480 px wide screen. */
    static View layOut(View row) {
        // The width is fixed at 480 and the height left unspecified, so the row takes the height
        // its content needs; layout then applies it to getHeight.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 480, row.getMeasuredHeight());
        return row;
    }

    static Message push(String id, String alert) {
        Bundle extras = new Bundle();
        extras.putString("id", id);
        extras.putString("kind", "article");
        extras.putString("ticker", "aapl");
        extras.putString("alert", alert);
        Message message = new Message(extras);
        // The message goes into the Messages store that the inbox tab lists.
        Messages.getInstance().save(message);
        return message;
    }

    @Test
    public void startRoutesNewUserToSetupAndUserWithSymbolsHome() throws Exception {
        open(MainActivity.class, null);
        // The start's ticker download and update check; the stand-in's version is not newer than the
        // manifest's, so no update popup.
        SaDataTest.await(() -> SearchDataObject.getInstance().getCount() == 6 && server.requests.contains("/iphone_data/check_update"));
        settle();
        List<ComponentName> shown = new ArrayList<>();
        // Every started intent is drained, so the list holds all the activities the start
        // launched.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) shown.add(i.getComponent());
        assertTrue(shown.contains(new ComponentName(app, SetupCoreActivity.class)));
        // SAActivityDialog is the activity that must not appear here.
        assertFalse(shown.contains(new ComponentName(app, SAActivityDialog.class)));

        long id = PortfoliosDataObject.getInstance().createPortfolio("Income", null);
        PortfoliosDataObject.getInstance().addSlug(id, new Symbol("KO", "ko"));
        // With a portfolio holding a symbol, the same start goes to AppCoreActivity.
        open(MainActivity.class, null);
        started(AppCoreActivity.class);
    }

    @Test
    public void pushOpensTheNotificationsTab() throws Exception {
        SaDataTest.signUp(app, "dan@example.com", "secret1");
        SaDataTest.Answer created = new SaDataTest.Answer();
        // Created with a listener while signed in, so the portfolio exists on the server before
        // its id is read.
        PortfoliosDataObject.getInstance().createPortfolio("Income", created);
        created.await();
        long id = PortfoliosDataObject.getInstance().getPortfoliosSummery().get(0).getID();
        PortfoliosDataObject.getInstance().addSlug(id, new Symbol("KO", "ko"));
        PortfoliosDataObject.getInstance().setSelectedPortfolioId(id);
        open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("notification", "1001"));
        // The intent MainActivity started for the notification is opened itself, to check that it
        // lands on the notifications tab.
        AppCoreActivity home = open(AppCoreActivity.class, started(AppCoreActivity.class));
        assertTrue(home.getCurrentViewPagerFragment() instanceof NotificationFragment);
    }

    @Test
    public void openingTheInboxTakesDownThePushNotification() throws Exception {
        Robolectric.buildIntentService(GCMIntentService.class, new Intent(GCMBaseIntentService.ACTION_RECEIVE)
                .putExtra("id", "1001").putExtra("kind", "article").putExtra("ticker", "aapl").putExtra("alert", "Apple")).handleIntent();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Handling the received push posts exactly one notification.
        assertEquals(1, shadowOf(notifications).size());
        open(AppCoreActivity.class, null).setTabSelected(R.string.tab_notifications);
        // Selecting the notifications tab cancels it.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void linksOpenTheirNewsItemArticleOrSymbol() throws Exception {
        // Each extra (mc, article, symbol) routes the home screen to its own activity: content
        // titled News or Analysis, or the symbol screen.
        open(AppCoreActivity.class, new Intent(app, AppCoreActivity.class).putExtra("mc", "2001"));
        assertEquals("News", started(ContentActivity.class).getStringExtra("content_title"));
        open(AppCoreActivity.class, new Intent(app, AppCoreActivity.class).putExtra("article", "1001"));
        assertEquals("Analysis", started(ContentActivity.class).getStringExtra("content_title"));
        open(AppCoreActivity.class, new Intent(app, AppCoreActivity.class).putExtra("symbol", "msft"));
        assertEquals("msft", started(SymbolActivity.class).getStringExtra("selected_slug"));
    }

    @Test
    public void signUpStepsThroughToTheFirstPortfolio() throws Exception {
        SetupCoreActivity setup = open(SetupCoreActivity.class, null);
        ((EditText) setup.findViewById(R.id.setup_email_field)).setText("new@example.com");
        setup.findViewById(R.id.btn_setup_continue).performClick();
        // Each step waits until the next fragment is resumed before typing into it.
        SaDataTest.await(() -> fragment(setup, CreatePassFragment.class) != null);

        ((EditText) setup.findViewById(R.id.password_field)).setText("secret1");
        setup.findViewById(R.id.btn_setup_register).performClick();
        SaDataTest.await(() -> fragment(setup, CreatePortfolioFragment.class) != null);

        SearchView search = setup.findViewById(R.id.search_view);
        for (String slug : new String[]{"aapl", "msft", "xom", "cvx", "ko"}) {
            // A bare view tagged with the slug stands in for a suggestion row, so only its tag
            // carries the symbol picked.
            View row = new View(setup);
            row.setTag(slug);
            search.getAutoCompleteTextView().getOnItemClickListener().onItemClick(null, row, 0, 0);
        }
        // The server refuses the first tap (a stale token): the progress bar hides and the tap works again.
        com.google.gson.JsonObject account = server.users.get("new@example.com");
        String token = account.get("token").getAsString();
        // The token is swapped while holding the server's monitor.
        synchronized (server) { account.addProperty("token", "stale"); }
        View step = fragment(setup, CreatePortfolioFragment.class).getView();
        step.findViewById(R.id.setup_title_view).performClick();
        // After the refusal the progress bar must hide.
        SaDataTest.await(() -> step.findViewById(R.id.setup_progress_bar).getVisibility() == View.GONE);
        assertTrue("the tap is not taken again", step.findViewById(R.id.setup_title_view).hasOnClickListeners());
        synchronized (server) { account.addProperty("token", token); }
        setup.findViewById(R.id.setup_title_view).performClick();
        // The second tap stores five symbols in the first portfolio before the home screen starts.
        SaDataTest.await(() -> PortfoliosDataObject.getInstance().getSymbolsCount(0) == 5);
        started(AppCoreActivity.class);
        String userId = User.getInstance().getUserId();
        SaDataTest.await(() -> server.portfolios.containsKey(userId)
                && server.portfolios.get(userId).values().iterator().next().getAsJsonArray("symbols").size() == 5);
        // The first portfolio gets the default title Portfolio 1 on the server.
        assertEquals("Portfolio 1", server.portfolios.get(userId).values().iterator().next().get("title").getAsString());
    }

    @Test
    public void googleButtonWithoutPlayServicesEndsInTheErrorPath() throws Exception {
        // installPlayStore comes from com.wellazo.webwrapper.StartTest.
        com.wellazo.webwrapper.StartTest.installPlayStore();
        SetupCoreActivity setup = open(SetupCoreActivity.class, null);
        setup.findViewById(R.id.google_plus_sign_in_button).performClick();
        assertEquals(View.VISIBLE, setup.findViewById(R.id.setup_progress_bar).getVisibility());
        SaDataTest.await(() -> setup.findViewById(R.id.setup_progress_bar).getVisibility() == View.GONE);
        // After the failure the continue button is enabled again and a dialog is showing.
        assertTrue(setup.findViewById(R.id.btn_setup_continue).isEnabled() && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void thePortfolioAndInboxTabsShowWhatTheServerHolds() throws Exception {
        long id = PortfoliosDataObject.getInstance().createPortfolio("Income", null);
        PortfoliosDataObject.getInstance().addSlug(id, new Symbol("AAPL", "aapl"));
        push("1001", "Apple: services carry the quarter");
        AppCoreActivity home = open(AppCoreActivity.class, null);

        // The expected text of each tab, in the order of labels; each string only has to appear
        // somewhere in that tab's rows.
        String[][] tabs = {{"aapl 189.5", "Apple: Services Carry The Quarter"}, {"Apple opens new campus"},
                {"Microsoft's Cloud Keeps Compounding"}, {"Apple: services carry the quarter"}};
        int[] labels = {R.string.tab_portfolio, R.string.tab_mc, R.string.tab_ar, R.string.tab_notifications};
        String[] lists = new String[labels.length];
        for (int tab = 0; tab < labels.length; tab++) {
            home.setTabSelected(labels[tab]);
            View view = home.getCurrentViewPagerFragment().getView();
            for (String shown : tabs[tab]) {
                try {
                    SaDataTest.await(() -> rows(view).contains(shown));
                } catch (AssertionError e) {
                    // The failure names the tab and what it did list.
                    throw new AssertionError("tab " + tab + " lacks " + shown + ": " + rows(view));
                }
            }
            lists[tab] = rows(view);
        }
        // The news tab lists news alone, the analysis tab articles alone.
        assertFalse(lists[1], lists[1].contains(tabs[2][0]));
        assertFalse(lists[2], lists[2].contains(tabs[1][0]));
    }

    @Test
    public void inboxDeletesWithUndo() throws Exception {
        push("1001", "first");
        push("1002", "second");
        AppCoreActivity home = open(AppCoreActivity.class, null);
        home.setTabSelected(R.string.tab_notifications);
        View inbox = home.getCurrentViewPagerFragment().getView();
        SaDataTest.await(() -> rows(inbox).contains("second"));
        ListView list = inbox.findViewById(R.id.uitable_listview);
        ListAdapter adapter = list.getAdapter();
        // rows yields one line per adapter position, so the index of "first" is its position.
        int first = java.util.Arrays.asList(rows(inbox).split("\n")).indexOf("first");

        View row = layOut(adapter.getView(first, null, list));
        // The tap deletes from the store at once, before any undo.
        row.findViewById(R.id.remove_icon).performClick();
        assertEquals(1, Messages.getInstance().countAll());
        // The same row, rebound, shows the deleted state.
        row = layOut(adapter.getView(first, row, list));
        assertEquals(View.VISIBLE, row.findViewById(R.id.content_item_deleted).getVisibility());
        // A row built afresh for the deleted message shows its undo row; reused for the live one, that one.
        View fresh = layOut(adapter.getView(first, null, list));
        // A nonzero height proves that the undo part is laid out, not merely visible.
        assertNotEquals(0, fresh.findViewById(R.id.content_item_deleted).getHeight());
        int second = java.util.Arrays.asList(rows(inbox).split("\n")).indexOf("second");
        fresh = layOut(adapter.getView(second, fresh, list));
        // Reusing that view for the live message must switch it back to the undeleted part.
        assertNotEquals(0, fresh.findViewById(R.id.content_item_undeleted).getHeight());

        row.findViewById(R.id.undo_layout).performClick();
        // Undo puts the message back in the store.
        assertEquals(2, Messages.getInstance().countAll());
        row = adapter.getView(first, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.content_item_deleted).getVisibility());
    }
}
