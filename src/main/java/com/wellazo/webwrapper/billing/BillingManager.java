package com.wellazo.webwrapper.billing;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.app.Activity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.work.BackoffPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PlayStoreStandIn;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.wellazo.webwrapper.R;
import com.wellazo.webwrapper.SaApplication;

import events.PurchaseErrorEvent;
import events.PurchaseUpdatedEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.concurrency.AndroidUtilsKt;
import app.concurrency.FileLogging;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Wrapper around android.billing billing client */
public final class BillingManager implements DefaultLifecycleObserver, PurchasesUpdatedListener {

    /**
     * Application context taken from SaApplication, so this process-wide singleton never holds on
     * to an Activity.
     */
    public final Context context;

    // Nullable: released in onDestroy() and created again by ensureBillingClient()
    public BillingClient billingClient;

    public final LinkedHashMap pendingRequests = new LinkedHashMap<>();

    /** Details of the products queried so far, by product id; purchase flows launch from them. */
    public final Map<String, ProductDetails> productDetails = new LinkedHashMap<>();

    /**
     * Carries the message for an unexpected purchase result code into crash reporting. It extends
     * Throwable directly, not Exception.
     */
    public static final class BillingException extends Throwable {
        public BillingException(@NonNull String s) {
            super(s);
        }
    }

    /**
     * Runs on a WorkManager thread. The reconnect itself is posted to the main thread, and the
     * worker returns at once without waiting for it.
     */
    public static final class ConnectionWorker extends Worker {

        public ConnectionWorker(
                @NonNull Context context,
                @NonNull WorkerParameters workParams) {
            super(context, workParams);
        }

        @NonNull
        @Override
        public final ListenableWorker.Result doWork() {
            FileLogging.logMessage("Billing connection work started");
            BillingManager manager = BillingManager.Companion.getInstance();
            AndroidUtilsKt.postToMainThread(() -> manager.connect(null));
            return ListenableWorker.Result.success();
        }
    }
    /**
     * The connected flag makes a disconnect reschedule only once per finished setup. A disconnect
     * before any setup has finished schedules nothing.
     */
    public final BillingClientStateListener connectionListener = new BillingClientStateListener() {

        public boolean connected;

        @Override
        public final void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            FileLogging.logMessage("Billing reconnection, setup finished. Response code: " + billingResult.getResponseCode());
            connected = true;
            Context saApplication = SaApplication.INSTANCE;
            WorkManager.getInstance(saApplication.getApplicationContext()).cancelAllWorkByTag("connectionWorker");
        }

        @Override
        public final void onBillingServiceDisconnected() {
            FileLogging.logMessage("Billing reconnection, service disconnected, was connected = " + connected);
            if (connected) {
                connected = false;
                scheduleConnectionWorker(BillingManager.this);
            }
        }
    };

    /**
     * Builds one request tagged "connectionWorker" and enqueues it with a 10 second backoff.
     */
    public static void scheduleConnectionWorker(BillingManager billingManager) {
        Context saApplication = SaApplication.INSTANCE;
        WorkManager workManager = WorkManager.getInstance(saApplication.getApplicationContext());
        workManager.cancelAllWorkByTag("connectionWorker");
        // Linear backoff with a 10 second delay, within WorkManager's allowed range (10 s to 5 h)
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ConnectionWorker.class)
                .addTag("connectionWorker")
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10000L, TimeUnit.MILLISECONDS)
                .build();
        workManager.enqueue(request);
    }

    /**
     * Lifecycle callback. It creates the client if there is none, and starts a connection only
     * when the client is not already ready.
     */
    @Override
    public final void onCreate(@NonNull LifecycleOwner owner) {
        FileLogging.logMessage("Creating Billing client.");
        ensureBillingClient();

        BillingClient room = billingClient;
        boolean shouldStartConnection = room != null && !room.isReady();
        if (shouldStartConnection) {
            FileLogging.logMessage("BillingClient: Start connection...");
            runWhenReady(() -> billingClient.startConnection(connectionListener));
        }
    }

    /**
     * Purchase update callback. A null list is ignored. A purchase is skipped when its signature
     * fails the check, and an IOException during the check counts as a failure.
     */
    @Override
    public final void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        switch (billingResult.getResponseCode()) {
            // OK and ITEM_ALREADY_OWNED
            case 0:
            case 7:
                if (list == null) {
                    return;
                }
                for (Purchase purchase : list) {
                    String originalJson = purchase.getOriginalJson();
                    String signature = purchase.getSignature();

                    boolean isPurchaseValid = false;
                    try {
                        isPurchaseValid = Security.verifyPurchase(originalJson, signature);
                    } catch (IOException e) {
                        FileLogging.logMessage("Got an exception trying to validate a purchase: " + e);
                        FileLogging.reportException(e, false);
                    }
                    if (!isPurchaseValid) {
                        FileLogging.logMessage("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
                        continue;
                    }

                    // a raw purchase state of 4 means the purchase is still pending
                    boolean purchaseCompleted = purchase.getPurchaseState() != Purchase.PurchaseState.PENDING;
                    if (purchaseCompleted) {
                        EventBus.getDefault().post(new PurchaseUpdatedEvent(purchase));
                    }
                }
                break;
            // USER_CANCELED
            case 1:
                FileLogging.logMessage("onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                Context saApplication = SaApplication.INSTANCE;
                String string = saApplication.getString(R.string.purchase_was_canceled);
                EventBus.getDefault().post(new PurchaseErrorEvent(20, string));
                break;
            default:
                String message = "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage();
                FileLogging.reportException(new BillingException(message), true);
                Context saApplication2 = SaApplication.INSTANCE;
                String string2 = saApplication2.getString(R.string.can_not_receive_purchases);
                EventBus.getDefault().post(new PurchaseErrorEvent(21, string2));
                break;
        }
    }

    /**
     * Lifecycle teardown. The connection is ended only while the client reports ready. A client
     * that is not ready keeps its reference, and ensureBillingClient reuses it later.
     */
    @Override
    public final void onDestroy(@NonNull LifecycleOwner owner) {
        Context saApplication = SaApplication.INSTANCE;
        WorkManager.getInstance(saApplication.getApplicationContext()).cancelAllWorkByTag("connectionWorker");
        BillingClient room = billingClient;
        if (room != null && room.isReady()) {
            // Ends the client connection and releases its resources
            room.endConnection();
            // Nulled so the next create callback builds a fresh client through
            // ensureBillingClient.
            billingClient = null;
        }
    }

    /**
     * Runs r at once only if the client is ready. Otherwise r and this manager are handed to a
     * task posted on the main thread.
     */
    public final void runWhenReady(Runnable r) {
        BillingClient room = billingClient;
        FileLogging.logMessage("BillingClient isReady: " + (room != null ? room.isReady() : null));

        BillingClient room1 = billingClient;
        boolean isReady = room1 != null && room1.isReady();
        if (isReady) {
            r.run();
        } else {
            AndroidUtilsKt.postToMainThread(() -> connect(r));
        }
    }

    /** Starts the connection, then runs r (if any) once the setup has finished with OK. */
    public final void connect(@Nullable Runnable r) {
        ensureBillingClient();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                connectionListener.onBillingSetupFinished(billingResult);
                if (r != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    r.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connectionListener.onBillingServiceDisconnected();
            }
        });
    }

    /**
     * Queries the details of subscription products and keeps them for purchase flows. The
     * listener gets them as the page's JSON: {"products": {id: {...}}}, or error 22.
     */
    public final void querySubscriptions(List<String> subscriptionIds, Function1<? super String, Unit> subscriptionsListener) {
        // "subs" selects subscription products. The query waits for readiness through
        // runWhenReady.
        runWhenReady(() -> {
            List<QueryProductDetailsParams.Product> products = new ArrayList<>();
            for (String id : subscriptionIds) {
                products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(BillingClient.ProductType.SUBS).build());
            }
            billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), (result, list) -> {
                for (ProductDetails details : list) {
                    productDetails.put(details.getProductId(), details);
                }
                subscriptionsListener.invoke(productsJson(result, list));
            });
        });
    }

    private static String productsJson(BillingResult response, List<ProductDetails> productList) {
        try {
            // Only response code 0 builds the product map. Any other code gives error code 22.
            if (response.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                JSONObject errorJson = new JSONObject().put("code", 22).put("description", SaApplication.INSTANCE.getString(R.string.error_sku_details));
                return new JSONObject().put("error", errorJson).toString();
            }
            JSONObject products = new JSONObject();
            for (ProductDetails product : productList) {
                JSONArray offersJson = new JSONArray();
                List<ProductDetails.SubscriptionOfferDetails> offers = product.getSubscriptionOfferDetails();
                if (offers != null) {
                    for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                        JSONArray pricesJson = new JSONArray();
                        for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                            pricesJson.put(new JSONObject().put("billingPeriod", phase.getBillingPeriod()).put("price", phase.getFormattedPrice()).put("recurrenceMode", phase.getRecurrenceMode()).put("billingCycleCount", phase.getBillingCycleCount()).put("priceAmountMicros", phase.getPriceAmountMicros()));
                        }
                        offersJson.put(new JSONObject().put("offerToken", offer.getOfferToken()).put("offerTags", new JSONArray(offer.getOfferTags())).put("prices", pricesJson));
                    }
                }
                products.put(product.getProductId(), new JSONObject().put("title", product.getTitle()).put("description", product.getDescription()).put("productId", product.getProductId()).put("offers", offersJson));
            }
            return new JSONObject().put("products", products).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public final void launchBillingFlow(Activity activity, ProductDetails details, String offerToken) {
        BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details).setOfferToken(offerToken).build();
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(List.of(params)).build());
    }

    /** Restores the subscriptions the store holds; they go the way of purchase updates. */
    public final void queryPurchases() {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), this::onPurchasesUpdated);
    }

    /**
     * Lazily creates the client with this manager as its listener. It throws
     * IllegalArgumentException if no application context is available.
     */
    public final void ensureBillingClient() {
        if (billingClient == null) {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            // The Play billing service can't be had here: its stand-in answers for the store.
            billingClient = new PlayStoreStandIn(this);
        }
    }

    // section [START] singleton
    private BillingManager() {
        Context saApplication = SaApplication.INSTANCE;
        Context context = saApplication.getApplicationContext();
        this.context = context;
    }

    /**
     * Volatile so that the unlocked first read in getInstance sees a fully constructed instance.
     */
    @Nullable
    @SuppressLint({"StaticFieldLeak"})
    public static volatile BillingManager instance;

    public static final class Companion {

        @NonNull
        public final BillingManager getInstance() {
            BillingManager INSTANCE = instance;
            if (INSTANCE == null) {
                // The second check under the lock stops two racing threads from each creating an
                // instance.
                synchronized (this) {
                    INSTANCE = instance;
                    if (INSTANCE == null) {
                        INSTANCE = new BillingManager();
                        instance = INSTANCE;
                    }
                }
            }
            return INSTANCE;
        }
    }

    public static final Companion Companion = new Companion();
    // section [END] singleton
}
