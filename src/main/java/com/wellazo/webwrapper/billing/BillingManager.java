package com.wellazo.webwrapper.billing;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.wellazo.webwrapper.R;
import com.wellazo.webwrapper.SaApplication;

import d2.m_2;
import d2.n_2;
import d2.s_2;

import app.wrapper.support.a0_2;

import events.MessageEvent;
import events.PurchaseEvent;

import app.sync.d_2;
import app.sync.e_2;
import app.sync.f;
import app.sync.j_2;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import m2.t_2;

import app.concurrency.AndroidUtilsKt;
import app.concurrency.FileLogging;

import x7.u;

/** Wrapper around android.billing billing client */
public final class BillingManager implements DefaultLifecycleObserver, f {

    /**
     * Application context taken from SaApplication, so this process-wide singleton never holds on
     * to an Activity.
     */
    public final Context context;

    // Nullable: released in g() and created again by ensureBillingClient()
    public com.android.billingclient.api.a_2 billingClient;

    public final LinkedHashMap pendingRequests = new LinkedHashMap<>();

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
    public final class ConnectionWorker extends Worker {

        public ConnectionWorker(
                @NonNull Context context,
                @NonNull WorkerParameters workParams) {
            super(context, workParams);
        }

        @NonNull
        @Override
        public final ListenableWorker.Result doWork() {
            FileLogging.logMessage("Billing connection work started");
            BillingManager manager = BillingManager.this;
            AndroidUtilsKt.postToMainThread(new androidx.activity.b_2(manager, 22));
            return new ListenableWorker.Result.b_2();
        }
    }
    /**
     * The connected flag makes a disconnect reschedule only once per finished setup. A disconnect
     * before any setup has finished schedules nothing.
     */
    public final d_2 connectionListener = new d_2() {

        public boolean connected;

        @Override
        public final void a(@NonNull BillingResult billingResult) {
            FileLogging.logMessage("Billing reconnection, setup finished. Response code: " + billingResult.a);
            connected = true;
            Context saApplication = SaApplication.INSTANCE;
            a0_2 workManager = a0_2.b(saApplication.getApplicationContext());
            n2.c_2 cancelWork = new n2.c_2(workManager);
            workManager.d.a(cancelWork);
        }

        @Override
        public final void b() {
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
        a0_2 workManager = a0_2.b(saApplication.getApplicationContext());
        n2.c_2 cancelWork = new n2.c_2(workManager);
        workManager.d.a(cancelWork);
        s_2.a_2 builder = new n_2.a_2(ConnectionWorker.class);
        builder.d.add("connectionWorker");
        TimeUnit unit = TimeUnit.MILLISECONDS;
        // Backoff policy and a 10 second backoff delay, kept within the allowed range
        builder.a = true;
        t_2 workSpec = builder.c;
        workSpec.l = 1;
        // 10000 ms converts to 10000. It is clamped to the range 10000 to 18000000 ms (10 s to 5
        // h), so neither warning fires for this constant; they only matter if the delay is
        // changed.
        long toMillis = unit.toMillis(10000L);
        if (toMillis > 18000000L) {
            m_2.d().g(t_2.u, "Backoff delay duration exceeds maximum value");
        }
        if (toMillis < 10000L) {
            m_2.d().g(t_2.u, "Backoff delay duration less than minimum value");
        }
        workSpec.m = ac.b_2.G(toMillis, 10000L, 18000000L);
        workManager.a(Collections.singletonList((n_2) builder.a()));
    }

    /**
     * Lifecycle callback. It creates the client if there is none, and starts a connection only
     * when the client is not already ready.
     */
    @Override
    public final void b(@NonNull LifecycleOwner owner) {
        FileLogging.logMessage("Creating Billing client.");
        ensureBillingClient();

        com.android.billingclient.api.a_2 room = billingClient;
        boolean shouldStartConnection = room != null && !room.D0();
        if (shouldStartConnection) {
            FileLogging.logMessage("BillingClient: Start connection...");
            runWhenReady(new g.d_2(this, 19));
        }
    }

    /**
     * Purchase update callback. A null list is ignored. A purchase is skipped when its signature
     * fails the check, and an IOException during the check counts as a failure.
     */
    @Override
    public final void d(@NonNull BillingResult billingResult, @Nullable List<? extends Purchase> list) {
        switch (billingResult.a) {
            // OK and ITEM_ALREADY_OWNED
            case 0:
            case 7:
                if (list == null) {
                    return;
                }
                for (Purchase purchase : list) {
                    String originalJson = purchase.a;
                    String signature = purchase.b;

                    boolean isPurchaseValid = false;
                    try {
                        isPurchaseValid = ac.b_2.x0(originalJson, signature);
                    } catch (IOException e) {
                        FileLogging.logMessage("Got an exception trying to validate a purchase: " + e);
                        FileLogging.reportException(e, false);
                    }
                    if (!isPurchaseValid) {
                        FileLogging.logMessage("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
                        continue;
                    }

                    // a raw purchase state of 4 means the purchase is still pending
                    boolean purchaseCompleted = purchase.c
                            .optInt("purchaseState", 1) != 4;
                    if (purchaseCompleted) {
                        rf.b_2.b().e(new PurchaseEvent(purchase));
                    }
                }
                break;
            // USER_CANCELED
            case 1:
                FileLogging.logMessage("onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                rf.b_2 b = rf.b_2.b();
                Context saApplication = SaApplication.INSTANCE;
                String string = saApplication.getString(R.string.purchase_was_canceled);
                b.e(new MessageEvent(20, string));
                break;
            default:
                String message = "onPurchasesUpdated() got unknown resultCode: " + billingResult.a + " - " + billingResult.b;
                FileLogging.reportException(new BillingException(message), true);
                rf.b_2 b2 = rf.b_2.b();
                Context saApplication2 = SaApplication.INSTANCE;
                String string2 = saApplication2.getString(R.string.can_not_receive_purchases);
                b2.e(new MessageEvent(21, string2));
                break;
        }
    }

    /**
     * Lifecycle teardown. The connection is ended only while the client reports ready. A client
     * that is not ready keeps its reference, and ensureBillingClient reuses it later.
     */
    @Override
    public final void g(@NonNull LifecycleOwner owner) {
        Context saApplication = SaApplication.INSTANCE;
        a0_2 workManager = a0_2.b(saApplication.getApplicationContext());
        n2.c_2 cancelWork = new n2.c_2(workManager);
        workManager.d.a(cancelWork);
        com.android.billingclient.api.a_2 room = billingClient;
        if (room != null && room.D0()) {
            com.android.billingclient.api.a_2 room2 = billingClient;
            if (room2 != null) {
                // Ends the client connection and releases its resources
                room2.g.n(k7.a_2.o0(12));

                try {
                    room2.e.g();
                    if (room2.i != null) {
                        j_2 connection = room2.i;
                        synchronized (connection.a) {
                            connection.c = null;
                            connection.b = true;
                        }
                    }

                    // Unbinds only when both the connection and the service are set. The
                    // connection is nulled afterwards so that a second call does not unbind again.
                    if (room2.i != null && room2.h != null) {
                        u.d("BillingClient", "Unbinding from service.");
                        room2.f_3.unbindService(room2.i);
                        room2.i = null;
                    }

                    room2.h = null;
                    ExecutorService executorService = room2.M;
                    if (executorService != null) {
                        // shutdownNow interrupts running tasks and discards queued ones. The field
                        // is nulled so the executor is not reused.
                        executorService.shutdownNow();
                        room2.M = null;
                    }
                } catch (Exception e) {
                    u.f("BillingClient", "There was an exception while ending connection!", e);
                } finally {
                    // In finally, so the state is set even when ending the connection throws.
                    room2.b = 3;
                }
            }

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
        com.android.billingclient.api.a_2 room = billingClient;
        FileLogging.logMessage("BillingClient isReady: " + (room != null ? room.D0() : null));

        com.android.billingclient.api.a_2 room1 = billingClient;
        boolean isReady = room1 != null && room1.D0();
        if (isReady) {
            r.run();
        } else {
            AndroidUtilsKt.postToMainThread(new b1.a_2(18, this, r));
        }
    }

    public final void querySubscriptions(List subscriptionIds, e_2 subscriptionsListener) {
        // "subs" selects subscription products. The query waits for readiness through
        // runWhenReady.
        runWhenReady(new x4.d0_2(subscriptionIds, this, "subs", subscriptionsListener, 1));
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
            billingClient = new com.android.billingclient.api.a_2(applicationContext, this);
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
