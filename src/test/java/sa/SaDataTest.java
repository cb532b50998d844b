/*
 * Tests the data layer (User sign-up and sync, portfolios, dashboard and article caching, tickers,
 * push registration and offline tracking) against a local SaServer whose maps the tests read and
 * write directly. Each test gets a freshly started server and a logged-out user from setUp, and
 * tearDown settles pending work before stopping the server. Replies arrive through the main
 * looper, so tests wait with await, which advances that looper's clock. The static helpers
 * startServer, await, Answer, setOnline and signUp are also used by the screen tests.
 */
package sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.google.android.gcm.GCMBaseIntentService;

import saserver.SaServer;
import sa.gcm.GCMIntentService;
import sa.galralio.Article;
import sa.galralio.Feed;
import sa.galralio.Symbol;
import sa.galralio.User;
import sa.obtedex.IDataResponseEventListener;
import sa.welrolor.ArticleManager;
import sa.welrolor.DashboardManager;
import sa.welrolor.TickersUpdater;
import sa.welrolor.TrackingManager;
import sa.zenvatro.CacheTable;
import sa.zenvatro.PortfoliosDataObject;
import sa.zenvatro.SearchDataObject;
import sa.zenvatro.TrackingOfflineData;

/** The sa.* data jobs against the old server's stand-in (stubs/saserver). */
@RunWith(RobolectricTestRunner.class)
public class SaDataTest {
    /**
     * A new server per test; its collections record the requests and data each test checks.
     */
    private SaServer server;
    private Context context;

    /** Starts the stand-in on base_url's port, waiting while another build's tests hold it. */
    public static SaServer startServer() throws Exception {
        // Only a BindException is retried, every 200 ms. The attempt at i == 601 rethrows, after
        // 601 sleeps of about 120 s in all; any other failure propagates at once.
        for (int i = 0; ; i++) {
            try {
                return SaServer.start(SaServer.DEFAULT_PORT, "stubs/saserver/data");
            } catch (java.net.BindException e) {
                if (i > 600) throw e;
                Thread.sleep(200);
            }
        }
    }

    /**
     * Runs the main looper until the condition holds (loopj and AsyncTask answer through it), its
     * clock going with real time so that delayed retries run.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 60 s of wall-clock time.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            // Each pass advances the main looper's clock by 20 ms and sleeps 20 ms, so background
            // threads progress and delayed retries come due at about real speed.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Checking once more after the loop lets a condition that turned true at the deadline
        // pass.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A listener that keeps the last answer. */
    static class Answer implements IDataResponseEventListener {
        /**
         * A null value means no answer yet, and a later answer overwrites an earlier one.
         */
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public void onResponse(ArrayList<?> values) {
            // A null list is stored as the string "null" so that it still counts as an answer for
            // await.
            value.set(values == null ? "null" : values);
        }

        @Override
        public void onError() {
            value.set("error");
        }

        /**
         * Returns whatever answer is held once one arrives, or fails after 60 s.
         */
        Object await() throws InterruptedException {
            SaDataTest.await(() -> value.get() != null);
            return value.get();
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = startServer();
        // Logging out here keeps a user signed in by the previous test from leaking into this one.
        User.getInstance().logout(context);
    }

    @After
    public void tearDown() throws Exception {
        // A request still on its way (a portfolio refresh) would reach the next test's user.
        SaHomeTest.settle();
        // The server stops only after settle, so no in-flight request hits a closed port.
        server.stop();
    }

    static void setOnline(Context context, boolean online) {
        // A wifi NetworkInfo is installed as the active network, connected or disconnected as
        // asked.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // The connectivity broadcast plus idle runs the app's receivers before the method returns.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void signUp(Context context, String email, String password) throws Exception {
        Answer signup = new Answer();
        // The account is created without a password, and the reply's first element must be a
        // JSONObject holding "passed".
        User.getInstance().signup(context, email, null, false, false, signup);
        JSONObject reply = (JSONObject) ((List<?>) signup.await()).get(0);
        assertTrue(reply.has("passed"));
        assertFalse(User.getInstance().hasPassword());

        Answer setPassword = new Answer();
        // Setting the password is what turns the account into a sync user with a password.
        User.getInstance().setPassword(context, password, setPassword);
        setPassword.await();
        assertTrue(User.getInstance().isSyncUser());
        assertTrue(User.getInstance().hasPassword());
    }

    @Test
    public void signUpThenSyncWithPassword() throws Exception {
        signUp(context, "ann@example.com", "secret1");
        String id = User.getInstance().getUserId();
        User.getInstance().logout(context);
        assertNull(User.getInstance().getUserId());

        Answer wrong = new Answer();
        User.getInstance().sync(context, "ann@example.com", "nope", wrong, false, null);
        // A wrong password answers a ServerErrorList and leaves the user unsynced.
        assertTrue(wrong.await() instanceof User.ServerErrorList);
        assertFalse(User.getInstance().isSyncUser());

        Answer sync = new Answer();
        User.getInstance().sync(context, "ann@example.com", "secret1", sync, false, null);
        sync.await();
        assertTrue(User.getInstance().isSyncUser());
        // Syncing with the right password restores the same user id that the sign-up created.
        assertEquals(id, User.getInstance().getUserId());
        assertEquals("ann@example.com", User.getInstance().getUserEmail());
    }

    @Test
    public void localPortfolioGoesUpWithSync() throws Exception {
        signUp(context, "bob@example.com", "secret2");
        User.getInstance().logout(context);

        PortfoliosDataObject portfolios = PortfoliosDataObject.getInstance();
        // A portfolio made while logged out lives only in the local list until a sync uploads it.
        long local = portfolios.createPortfolio("Income", null);
        portfolios.addSlug(local, new Symbol("KO", "ko"));
        assertEquals(1, portfolios.getLocalPortfoliosJson().length());

        Answer sync = new Answer();
        User.getInstance().sync(context, "bob@example.com", "secret2", sync, false, null);
        sync.await();

        String userId = User.getInstance().getUserId();
        // After sync, the server's portfolio map for this user holds it, and the local list is
        // emptied.
        assertEquals("Income", server.portfolios.get(userId).values().iterator().next().get("title").getAsString());
        assertEquals(0, portfolios.getLocalPortfoliosJson().length());
        assertEquals(1, portfolios.getPortfoliosCount());
        assertTrue(portfolios.slugExist("ko"));

        // A synced user's change reaches the server too.
        long synced = portfolios.getPortfoliosSummery().get(0).getID();
        portfolios.addSlug(synced, new Symbol("XOM", "xom"));
        await(() -> server.portfolios.get(userId).get(String.valueOf(synced)).getAsJsonArray("symbols").size() == 2);

        User.getInstance().logout(context);
        // Logging out removes the synced portfolios from the device.
        assertEquals(0, portfolios.getPortfoliosCount());
    }

    @Test
    public void syncLinkFromTheMailSignsIn() throws Exception {
        signUp(context, "cat@example.com", "secret3");
        User.getInstance().logout(context);
        Answer mail = new Answer();
        User.getInstance().sendSyncEmail(context, "cat@example.com", false, mail);
        mail.await();
        // The sync-mail request leaves a key on the server, and the test takes the first key
        // found.
        String key = server.syncKeys.keySet().iterator().next();

        Answer sync = new Answer();
        // Syncing with the key alone signs in, with no password.
        User.getInstance().sync(context, key, sync);
        sync.await();
        assertEquals("cat@example.com", User.getInstance().getUserEmail());
    }

    @Test
    public void dashboardFeedIsCachedAndReadBack() throws Exception {
        Answer first = new Answer();
        // The counts 4 and 3 come from the server's data files, and the answer is also written to
        // CacheTable under "top".
        new DashboardManager(context, first).getValueWithKeysInArray(new String[]{"top"}, 3600);
        List<?> feeds = (List<?>) first.await();
        assertEquals(4, ((Feed) feeds.get(0)).articles.size());
        assertEquals(3, ((Feed) feeds.get(0)).mcs.size());
        assertNotNull(CacheTable.get("top", "dashboard"));

        Answer cached = new Answer();
        new DashboardManager(context, cached).getValueWithKeysInArray(new String[]{"top"}, 3600);
        Feed feed = (Feed) ((List<?>) cached.await()).get(0);
        assertEquals(((Feed) feeds.get(0)).articles.get(0).title, feed.articles.get(0).title);
        // The second manager answers from the cache, so the server sees the dashboard request
        // once.
        assertEquals(1, java.util.Collections.frequency(server.requests, "/iphone_data/dashboard"));
    }

    @Test
    public void portfolioTheServerRefusesReportsAnError() throws Exception {
        signUp(context, "fay@example.com", "secret5");
        // Another device's sign-in has made this device's token stale: the server answers 400.
        server.users.get("fay@example.com").addProperty("token", "newer");
        Answer create = new Answer();
        PortfoliosDataObject.getInstance().createPortfolio("Growth", create);
        // The refused request reaches the listener as onError.
        assertEquals("error", create.await());
    }

    @Test
    public void loadedArticleIsCachedAndReadBack() throws Exception {
        Answer first = new Answer();
        new ArticleManager(context, first).getValueWithKeysInArray(new String[]{"1002"}, 3600);
        Article article = (Article) ((List<?>) first.await()).get(0);
        // The cache write can land after the answer, hence a separate wait.
        await(() -> CacheTable.get("1002", "article") != null);

        Answer cached = new Answer();
        new ArticleManager(context, cached).getValueWithKeysInArray(new String[]{"1002"}, 3600);
        assertEquals(article.title, ((Article) ((List<?>) cached.await()).get(0)).title);
        assertEquals(1, java.util.Collections.frequency(server.requests, "/iphone_data/articles"));
    }

    @Test
    public void portfolioRefreshBringsTheServersPortfolios() throws Exception {
        signUp(context, "eve@example.com", "secret4");
        // Portfolio 77 is written straight into the server, so only a refresh can bring "ko" to
        // the device.
        server.portfolios.get(User.getInstance().getUserId()).put("77",
                com.google.gson.JsonParser.parseString("{\"title\": \"Growth\", \"symbols\": [\"ko\"]}").getAsJsonObject());
        PortfoliosDataObject.getInstance().asyncServerRefresh();
        await(() -> PortfoliosDataObject.getInstance().slugExist("ko"));
    }

    @Test
    public void tickersAreLoadedForSearch() throws Exception {
        // Clearing first makes the count of 6 come from this update alone.
        SearchDataObject.getInstance().removeAllTickers();
        TickersUpdater.update(context, null);
        await(() -> SearchDataObject.getInstance().getCount() == 6);
        assertEquals("msft", SearchDataObject.getInstance().searchTickers("micro").get(0).getSlug());
        assertEquals("Apple Inc.", SearchDataObject.getInstance().getCompany("AAPL"));
    }

    @Test
    public void pushRegistrationGoesUpWithTheTickersAlerts() throws Exception {
        long id = PortfoliosDataObject.getInstance().createPortfolio("Income", null);
        PortfoliosDataObject.getInstance().addSlug(id, new Symbol("KO", "ko"));
        Intent registered = new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", "reg-1");
        // handleIntent runs the service's handling on the test thread with the registration id.
        Robolectric.buildIntentService(GCMIntentService.class, registered).handleIntent();

        assertEquals("reg-1", GCMIntentService.regId());
        await(() -> !server.pushSettings.isEmpty());
        assertEquals("reg-1", server.pushSettings.get(0).get("reg_token"));
        // The portfolio's ko symbol is posted as the form field ko[regular] with value "1".
        assertEquals("1", server.pushSettings.get(0).get("ko[regular]"));
    }

    @Test
    public void trackingQueuedOfflineIsSentOnceOnline() throws Exception {
        setOnline(context, false);
        TrackingManager.trackEvent("menu", "feedback");
        TrackingManager.trackPageView("portfolio/prices", "main", false);
        // Offline, both calls are queued in TrackingOfflineData and nothing is sent.
        assertEquals(2, TrackingOfflineData.get().size());
        assertTrue(server.events.isEmpty() && server.pageViews.isEmpty());

        setOnline(context, true);
        // Going online alone is not relied on; the queue is flushed explicitly.
        TrackingManager.sendOfflineData();
        await(() -> server.events.size() == 1 && server.pageViews.size() == 1);
        assertEquals("feedback", server.events.get(0).get("action"));
        // Items sent from the queue are marked offline: the event's data is {"offline":1}, and the
        // page view ends with offline=1;.
        assertEquals("{\"offline\":1}", server.events.get(0).get("data"));
        assertTrue(server.pageViews.get(0).contains("/portfolio/prices/main") && server.pageViews.get(0).endsWith("offline=1;"));
        assertTrue(TrackingOfflineData.get().isEmpty());
    }
}
