/*
 * Runs four independent Robolectric checks on the older app's storage and services. A push handled
 * by GCMIntentService lands in the Messages inbox and posts a notification that opens MainActivity
 * with the message id. The store billing manager marks the app ad-free only on an OK result for
 * its own request code. DB.init upgrades a version-1 database by adding inbox columns.
 * DashboardManager serves a cached feed offline and fetches again once online. Only the last test
 * starts the local server, and it stops it in a finally block.
 */
package sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.vending.billing.InAppBillingService;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import saserver.SaServer;
import sa.calnovan.Settings;
import sa.galralio.Feed;
import sa.galralio.Message;
import sa.gcm.GCMIntentService;
import sa.inappbilling.InAppBillingFactory;
import sa.welrolor.DashboardManager;
import sa.zenvatro.DB;
import sa.zenvatro.Messages;

/** Push inbox, ad-free purchase, database upgrade and the cache's offline rule. */
@RunWith(RobolectricTestRunner.class)
public class SaStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pushIsKeptInTheInboxAndNotified() {
        // The inbox is cleared first so the count of one below holds whatever earlier tests
        // stored.
        Messages.getInstance().clear();
        Intent push = new Intent(GCMBaseIntentService.ACTION_RECEIVE)
                .putExtra("id", "77").putExtra("kind", "article").putExtra("ticker", "aapl")
                .putExtra("ticker_name", "Apple Inc.").putExtra("article_title", "Services carry the quarter");
        // handleIntent runs the service's work on the current thread, so the inbox and
        // notification are ready on return.
        Robolectric.buildIntentService(GCMIntentService.class, push).handleIntent();

        Message[] inbox = Messages.getInstance().list();
        assertEquals(1, inbox.length);
        // The title combines the ticker name with the upper-cased ticker in parentheses.
        assertEquals("Apple Inc. (AAPL)", inbox[0].getTitle());
        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The notification's content intent is unwrapped to the intent it would start.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("sa.alrevo.MainActivity", open.getComponent().getClassName());
        assertEquals("77", open.getStringExtra("notification"));
    }

    @Test
    public void adFreeOnlyWhenTheStoreSaysPaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InAppBillingFactory.IInAppBillingManager billing = InAppBillingFactory.get(InAppBillingFactory.TYPE_PLAY_STORE);
        // Starting a purchase here neither sets ad-free nor starts an activity for result.
        billing.buy(activity, "ad_free_1");
        assertFalse(new Settings().getAdFree());
        assertTrue(shadowOf(activity).getNextStartedActivityForResult() == null);

        // The store's answer of a completed purchase, as Play hands it back to the activity.
        Intent paid = new Intent().putExtra("RESPONSE_CODE", InAppBillingService.BILLING_RESPONSE_RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"ad_free_1\",\"purchaseState\":0}");
        // Request code 1 is not the billing manager's, so the result is not handled and nothing
        // changes.
        assertFalse(billing.handleActivityResult(1, Activity.RESULT_OK, paid));
        // Code 10001 is handled, but a cancelled result leaves the app not ad-free.
        assertTrue(billing.handleActivityResult(10001, Activity.RESULT_CANCELED, paid));
        assertFalse(new Settings().getAdFree());
        // Only an OK result with the purchase data sets ad-free and sends the change broadcast.
        assertTrue(billing.handleActivityResult(10001, Activity.RESULT_OK, paid));
        assertTrue(new Settings().getAdFree());
        Intent changed = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(InAppBillingFactory.ACTION_AD_FREE_CHANGED, changed.getAction());
        assertTrue(changed.getBooleanExtra(InAppBillingFactory.EXTRA_AD_FREE_CHANGED, false));
    }

    @Test
    public void upgradeAddsTheInboxColumns() {
        // The database file is removed so the version-1 schema below is the only starting point.
        context.deleteDatabase("sa.db");
        SQLiteDatabase v1 = context.openOrCreateDatabase("sa.db", Context.MODE_PRIVATE, null);
        v1.execSQL("create table messages (id text primary key, kind text, alert text, ts integer, ticker_name text, ticker text, article_title text)");
        // Marking the file as version 1 makes DB.init run its upgrade path on open.
        v1.setVersion(1);
        v1.close();

        DB.init(context);
        ArrayList<String> columns = new ArrayList<>();
        try (Cursor cs = DB.getInstance().get().rawQuery("pragma table_info(messages)", null)) {
            while (cs.moveToNext()) columns.add(cs.getString(1));
        }
        assertTrue(columns.containsAll(java.util.Arrays.asList("read", "author_name", "image_url")));
    }

    @Test
    public void staleFeedIsKeptOfflineAndRefetchedOnline() throws Exception {
        SaServer server = SaDataTest.startServer();
        try {
            SaDataTest.Answer first = new SaDataTest.Answer();
            // The first fetch, with a max age of 3600, stores the feed in the cache.
            new DashboardManager(context, first).getValueWithKeysInArray(new String[]{"energy"}, 3600);
            first.await();

            SaDataTest.setOnline(context, false);
            SaDataTest.Answer stale = new SaDataTest.Answer();
            // With max age -1 and no network, the cached feed is returned and the server sees no
            // new dashboard request.
            new DashboardManager(context, stale).getValueWithKeysInArray(new String[]{"energy"}, -1);
            assertEquals("energy", ((Feed) ((ArrayList<?>) stale.await()).get(0)).section);
            assertEquals(1, Collections.frequency(server.requests, "/iphone_data/dashboard"));

            SaDataTest.setOnline(context, true);
            SaDataTest.Answer refetched = new SaDataTest.Answer();
            // Back online, the same -1 call fetches again, making two dashboard requests.
            new DashboardManager(context, refetched).getValueWithKeysInArray(new String[]{"energy"}, -1);
            refetched.await();
            assertEquals(2, Collections.frequency(server.requests, "/iphone_data/dashboard"));
        } finally {
            // Stops the server even when an assertion fails, so later tests can start their own.
            server.stop();
        }
    }
}
