/*
 * Hands out a billing manager per store type; only TYPE_PLAY_STORE has one. The Play Store manager
 * asks the billing service for a buy intent, remembers the sku, and starts the store's purchase
 * screen under REQUEST_CODE. The caller must pass its activity result on to handleActivityResult.
 * There the returned purchase JSON must name that sku in a purchased state before ad-free is saved
 * and ACTION_AD_FREE_CHANGED is broadcast.
 */
package sa.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import sa.ApplicationState;
import sa.calnovan.Settings;
import sa.welrolor.TrackingManager;

/**
 * In-app purchases of the sa.* app (the "ad_free_1" item) through the store's billing service.
 * A purchase turns ad-free on only when the store reports it paid.
 */
public class InAppBillingFactory {
    public static final int TYPE_PLAY_STORE = 0;
    public static final String ACTION_AD_FREE_CHANGED = "action_ad_free_changed";
    public static final String EXTRA_AD_FREE_CHANGED = "extra_ad_free_changed";
    private static final String TAG = "InAppBilling";

    public interface IInAppBillingManager {
        void destroy();
        boolean handleActivityResult(int requestCode, int resultCode, Intent data);
        void buy(Activity activity, String sku);
    }

    /** The manager of the given store, or null when there is none. */
    public static IInAppBillingManager get(int type) {
        return type == TYPE_PLAY_STORE ? new PlayStoreBillingManager() : null;
    }

    static class PlayStoreBillingManager implements IInAppBillingManager {
        static final int REQUEST_CODE = 10001;
        private String mSku;

        @Override
        public void buy(Activity activity, String sku) {
            mSku = sku;
            // Asks for a buy intent with billing API version 3 for a managed (inapp) item and no
            // extra payload.
            Bundle answer = InAppBillingService.getBuyIntent(3, activity.getPackageName(), sku, "inapp", null);
            int response = answer.getInt("RESPONSE_CODE");
            // Tracked before the check, so failed requests are counted too.
            TrackingManager.trackEvent("menu", "buy_" + sku, "response", response);
            // Any other code, e.g. an item already owned, ends here with no purchase screen.
            if (response != InAppBillingService.BILLING_RESPONSE_RESULT_OK) return;
            PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
            try {
                activity.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
            // False tells the caller the result belongs to another request; this code always
            // returns true, whatever the outcome.
            if (requestCode != REQUEST_CODE) return false;
            if (resultCode == Activity.RESULT_OK && data != null
                    && data.getIntExtra("RESPONSE_CODE", -1) == InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
                try {
                    JSONObject purchase = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
                    // purchaseState 0 means purchased; a missing field reads as -1 and is
                    // rejected, as is any product other than the sku last bought.
                    if (purchase.getString("productId").equals(mSku) && purchase.optInt("purchaseState", -1) == 0) {
                        new Settings().setAdFree(true);
                        ApplicationState.getAppContext().sendBroadcast(
                                new Intent(ACTION_AD_FREE_CHANGED).putExtra(EXTRA_AD_FREE_CHANGED, true));
                    }
                } catch (JSONException | NullPointerException e) {
                    // Malformed or absent purchase data is only logged, and ad-free stays as it
                    // was.
                    Log.e(TAG, "purchase data: " + e);
                }
            }
            return true;
        }

        @Override
        public void destroy() {
            // With the sku cleared, no later result can match, since productId never equals null.
            mSku = null;
        }
    }
}
