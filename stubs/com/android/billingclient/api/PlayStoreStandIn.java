/*
 * STAND-IN, not the real service: the Google Play billing service (the store app that
 * BillingClient binds to) can't be had here. This client answers the calls the app makes the way
 * the store answers a user who has paid nothing: product details only from what it is given in
 * `products`, no purchases (`purchases` starts empty and no app code fills it), and a purchase
 * screen (StoreActivity) whose "Buy" ends the flow with the purchases it holds (none) and whose
 * back key cancels it. It sits in the library's package to build ProductDetails from their JSON.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.Button;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public final class PlayStoreStandIn extends BillingClient {
    /** The store's catalogue: product details JSON by product id. */
    public static final Map<String, String> products = new LinkedHashMap<>();
    /** The purchases the store holds for this user. */
    public static final List<Purchase> purchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    public PlayStoreStandIn(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static List<Purchase> held(String productId) {
        List<Purchase> held = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (productId == null || purchase.getProducts().contains(productId)) {
                held.add(purchase);
            }
        }
        return held;
    }

    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    @Override
    public void endConnection() {
        ready = false;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        try {
            for (Object product : params.zza()) {
                String json = products.get(((QueryProductDetailsParams.Product) product).zza());
                if (json != null) {
                    found.add(new ProductDetails(json));
                }
            }
        } catch (JSONException e) {
            responseListener.onProductDetailsResponse(result(BillingResponseCode.DEVELOPER_ERROR), new ArrayList<>());
            return;
        }
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), found);
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = ((BillingFlowParams.ProductDetailsParams) params.zzf().get(0)).zza().getProductId();
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                listener.onPurchasesUpdated(result(code), code == BillingResponseCode.OK ? held(productId) : null);
            }
        };
        activity.startActivity(new Intent(activity, StoreActivity.class).putExtra("productId", productId).putExtra("receiver", receiver));
        return result(BillingResponseCode.OK);
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        boolean held = false;
        for (Purchase purchase : purchases) {
            held |= purchase.getPurchaseToken().equals(params.getPurchaseToken());
        }
        responseListener.onAcknowledgePurchaseResponse(result(held ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), held(null));
    }

    /** The store's purchase screen: "Buy" ends the flow, the back key cancels it. */
    public static final class StoreActivity extends Activity {
        private int code = BillingResponseCode.USER_CANCELED;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Button buy = new Button(this);
            buy.setText("Buy " + getIntent().getStringExtra("productId"));
            buy.setOnClickListener(v -> {
                code = BillingResponseCode.OK;
                finish();
            });
            setContentView(buy);
        }

        @Override
        public void finish() {
            ResultReceiver receiver = getIntent().getParcelableExtra("receiver");
            receiver.send(code, null);
            super.finish();
        }
    }

    // Not called by the app.
    @Override
    public int getConnectionState() {
        throw new UnsupportedOperationException();
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        throw new UnsupportedOperationException();
    }

    @Override
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchasesAsync(String type, PurchasesResponseListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        throw new UnsupportedOperationException();
    }
}
