/*
 * Drives InAppPurchaseBridge through a BridgePage against PlayStoreStandIn's static product and
 * purchase tables, and checks the script the bridge emits into the web view. setUp fills the
 * catalogue before the page and bridge exist. It also registers the BillingManager singleton as an
 * observer of the activity's lifecycle, so billing follows that activity. tearDown empties both
 * tables, since static state outlives each test. The purchase helper runs the store screen by
 * hand: the bridge's request only records a started activity, which is then built from that intent
 * and either clicked or finished.
 */
package com.wellazo.webwrapper.bridges;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.PlayStoreStandIn;
import com.android.billingclient.api.Purchase;
import com.wellazo.webwrapper.billing.BillingManager;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SaInAppPurchase against the store stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {
    private BridgePage page;
    private InAppPurchaseBridge bridge;

    @Before
    public void setUp() {
        // The catalogue entry has one subscription offer with token offer-1, the intro tag and a
        // single $4.99 monthly pricing phase; productInfoReachesThePage looks for exactly these
        // values in the emitted payload.
        PlayStoreStandIn.products.put("premium", "{\"productId\":\"premium\",\"type\":\"subs\",\"title\":\"Premium\",\"name\":\"Premium\","
                + "\"description\":\"All articles\",\"subscriptionOfferDetails\":[{\"basePlanId\":\"monthly\",\"offerIdToken\":\"offer-1\","
                + "\"offerTags\":[\"intro\"],\"pricingPhases\":[{\"billingPeriod\":\"P1M\",\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$4.99\","
                + "\"priceAmountMicros\":4990000,\"recurrenceMode\":1,\"billingCycleCount\":0}]}]}");
        page = new BridgePage();
        // As MainActivity creates the billing manager and has it follow its lifecycle
        page.activity.getLifecycle().addObserver(BillingManager.Companion.getInstance());
        // page.add moves the bridge's observed lifecycle to RESUMED and marks it ready, so its
        // emits run at once instead of being held.
        bridge = page.add(new InAppPurchaseBridge(page, page.id));
    }

    @After
    public void tearDown() {
        // Both tables are static, so clearing them keeps one test's products and purchases out of
        // the next.
        PlayStoreStandIn.products.clear();
        PlayStoreStandIn.purchases.clear();
    }

    @Test
    public void productInfoReachesThePage() {
        // "unknown" has no catalogue entry; the check below expects it to be left out of the reply
        // rather than reported.
        bridge.requestProductInfo("{\"productIDs\":[\"premium\",\"unknown\"]}");
        // lastEmitted idles the main looper first, so posted work has reached the web view before
        // the last evaluated script is read.
        String emitted = page.lastEmitted();
        assertTrue(emitted, emitted.startsWith("__WRAPPER_EMIT__('SaInAppPurchase', 'handleInAppProducts'"));
        assertTrue(emitted, emitted.contains("\"offerToken\":\"offer-1\"") && emitted.contains("\"price\":\"$4.99\"") && emitted.contains("\"offerTags\":[\"intro\"]"));
        assertFalse(emitted, emitted.contains("unknown"));
    }

    /** The page asks to buy; on the store's purchase screen the user buys or goes back. */
    private void purchase(boolean buy) {
        bridge.purchaseSubscription("{\"productId\":\"premium\",\"offerToken\":\"offer-1\"}");
        BridgePage.idle();
        // The store screen is not launched here on its own; it is built from the next started
        // intent recorded on the activity's shadow.
        PlayStoreStandIn.StoreActivity store = Robolectric.buildActivity(PlayStoreStandIn.StoreActivity.class,
                shadowOf(page.activity).getNextStartedActivity()).setup().get();
        if (buy) {
            // A click on the screen's root view is the buy; finish is the user going back without
            // buying.
            BridgePage.content(store).performClick();
        } else {
            store.finish();
        }
    }

    @Test
    public void purchaseOnTheUnpaidStoreReportsNoPurchase() {
        purchase(true);
        // String.valueOf turns a null last script into "null", so the check holds when nothing was
        // emitted at all.
        assertFalse(page.lastEmitted(), String.valueOf(page.lastEmitted()).contains("handlePurchaseState"));
    }

    @Test
    public void cancelledPurchasePostsPurchaseWasCanceled() {
        purchase(false);
        String emitted = page.lastEmitted();
        // The cancel message is matched with its apostrophes escaped as backslash-quote, since the
        // payload sits inside a single-quoted script literal.
        assertTrue(emitted, emitted.contains("'handlePurchaseState'") && emitted.contains("\"code\":20")
                && emitted.contains(page.activity.getString(com.wellazo.webwrapper.R.string.purchase_was_canceled).replace("'", "\\'")));
    }

    @Test
    public void purchaseSetUpByTheTestIsStoppedByTheSignatureCheck() throws JSONException {
        // Paid, by test code only: the store now holds a purchase of the product, but the app has no
        // key that the purchase's signature could verify against.
        PlayStoreStandIn.purchases.add(new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.wellazo.webwrapper\",\"productId\":\"premium\","
                + "\"purchaseToken\":\"token-1\",\"purchaseState\":0,\"acknowledged\":false}", "c2lnbmF0dXJl"));
        purchase(true);
        // The purchase token must never reach the page, whether or not anything else was emitted.
        assertFalse(page.lastEmitted(), String.valueOf(page.lastEmitted()).contains("token-1"));
    }
}
