/*
 * Adapts one object to many callback interfaces: each interface method casts the stored `target`
 * to the type that callback needs and forwards to it, so a caller must pair each target with the
 * callback method it will be used through. Only `invoke(Object)` and `c(Object)` read `kind`;
 * every other method ignores it. The bodies bridge events and loads, task results into a result
 * sink, billing product details into JSON for the purchase bridge, stream time-to-sample
 * conversion, permission and camera results for the web client, and cursor rows into a grouped
 * map. Both fields are final and set once in the constructor.
 */
package app.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.google.android.exoplayer2.w_2;
import com.plaid.internal.ed_2;
import com.wellazo.webwrapper.R;
import com.wellazo.webwrapper.SaApplication;
import com.wellazo.webwrapper.bridges.Bridge;
import com.wellazo.webwrapper.bridges.InAppPurchaseBridge;
import com.wellazo.webwrapper.bridges.NotificationBridge;
import com.wellazo.webwrapper.webclients.SaMainChromeClient;

import app.concurrency.FileLogging;
import app.settings.FileLoadingDialog;
import app.sync.SyncListener;
import app.webview.DownloadHelper;

import async.AsyncResult;
import async.ResultCallback;
import async.ResultContinuation;
import async.ResultSink;
import async.SuccessCallback;

import crash.TaskUtils;

import events.EventListener;

import format.Encoding;

import functions.Function1;

import guard.Guard;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import lang.Unit;

import media.Seeker;
import media.StreamInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import relay.EventRelay;

import store.Database;
import store.SqliteStore;

import util.FlagSet;
import util.ListenerSet;
import util.Util;

import work.Scheduler;

// Shared callback; `kind` selects the body where several callbacks share one method.
public final class BridgeCallback implements Guard.Section, SqliteStore.Function, ListenerSet.FlagsEvent, ListenerSet.Event, Seeker.TimeConverter, Scheduler.Job, EventListener, ResultContinuation, androidx.activity.result.b_2, SyncListener, ResultCallback, SuccessCallback {
    /**
     * Read only by `invoke(Object)`, where 4 is the single acting value, and by `c(Object)`, where
     * 10 and 14 are handled and any other value falls to the camera-result branch.
     */
    public final int kind;
    /**
     * Cast on every call to whatever type the called method expects; a target of the wrong type
     * fails with a ClassCastException at the cast.
     */
    public final Object target;

    public BridgeCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onEvent(Bundle bundle) {
        ((EventRelay) this.target).receiver.onEvent(bundle);
    }

    @Override
    public final Object execute() {
        return ((Database) this.target).load();
    }

    @Override
    public final void invoke(Object obj) {
        switch (this.kind) {
            case 4:
                ((w_2.c_2) obj).P(((com.google.android.exoplayer2.k_2.b_2) this.target).this$0.O);
                break;
            default:
                break;
        }
    }

    /**
     * The value returned by the function is discarded.
     */
    @Override
    public final void accept(Object obj) {
        Function1 function = (Function1) this.target;
        function.invoke(obj);
    }

    /**
     * The same localized message is used twice: wrapped in a bridge exception and passed to the
     * logger with `false`, then sent as error code 10 on the "registerToken" event.
     */
    @Override
    public final void onCancel() {
        NotificationBridge notificationBridge = (NotificationBridge) this.target;
        Context context = SaApplication.INSTANCE;
        String cancelError = context.getString(R.string.notification_was_canceled);
        FileLogging.reportException(new NotificationBridge.BridgeException(cancelError), false);
        Context context2 = SaApplication.INSTANCE;
        String cancelError2 = context2.getString(R.string.notification_was_canceled);
        notificationBridge.emitError("registerToken", new Bridge.BridgeError(10, cancelError2));
    }

    /**
     * Returns null on every path, so the continuation only copies the outcome into the sink.
     */
    @Override
    public final Object then(AsyncResult result) {
        ResultSink sink = (ResultSink) this.target;
        ExecutorService executorService = TaskUtils.executor;
        if (result.isSuccessful()) {
            sink.setResult(result.getResult());
            return null;
        } else if (result.getError() == null) {
            return null;
        } else {
            sink.setError(result.getError());
            return null;
        }
    }

    @Override
    public final void onResponse(com.android.billingclient.api.c_2 response, ArrayList productList) {
        try {
            InAppPurchaseBridge inAppPurchaseBridge = (InAppPurchaseBridge) this.target;
            int responseCode = response.a;
            // Only response code 0 builds the product list; any other code sends the fixed error
            // object instead.
            if (responseCode == 0) {
                JSONObject products = new JSONObject();
                Iterator productIterator = productList.iterator();
                while (productIterator.hasNext()) {
                    com.android.billingclient.api.d_2 product = (com.android.billingclient.api.d_2) productIterator.next();
                    JSONObject productJson = new JSONObject();
                    // Each product object holds "title", "description", "productId" and, added
                    // below, "offers".
                    productJson.put("title", product.f_3).put("description", product.g).put("productId", product.c);
                    JSONArray offersJson = new JSONArray();
                    Iterable offers = product.j;
                    // Null offers yield an empty "offers" array instead of omitting the key.
                    if (offers != null) {
                        Iterator offerIterator = offers.iterator();
                        while (offerIterator.hasNext()) {
                            com.android.billingclient.api.d_2.d_3 offer = (com.android.billingclient.api.d_2.d_3) offerIterator.next();
                            JSONObject offerJson = new JSONObject();
                            offerJson.put("offerToken", offer.a);
                            JSONArray tagsJson = new JSONArray();
                            Iterator tagIterator = offer.c.iterator();
                            while (tagIterator.hasNext()) {
                                tagsJson.put(tagIterator.next());
                            }
                            offerJson.put("offerTags", tagsJson);
                            JSONArray pricesJson = new JSONArray();
                            Iterator phaseIterator = offer.b.a.iterator();
                            while (phaseIterator.hasNext()) {
                                com.android.billingclient.api.d_2.b_2 phase = (com.android.billingclient.api.d_2.b_2) phaseIterator.next();
                                // Each pricing phase of an offer becomes one object in "prices",
                                // in iteration order.
                                pricesJson.put(new JSONObject().put("billingPeriod", phase.c).put("price", phase.a).put("recurrenceMode", phase.e).put("billingCycleCount", phase.d).put("priceAmountMicros", phase.b));
                            }
                            offerJson.put("prices", pricesJson);
                            offersJson.put(offerJson);
                        }
                    }
                    productJson.put("offers", offersJson);
                    // Products are keyed by their product id; a repeated id replaces the earlier
                    // entry, since JSONObject.put overwrites.
                    products.put(product.c, productJson);
                }
                // Payload shape: {"products": {"<productId>": {..., "offers": [...]}}}.
                inAppPurchaseBridge.emit("localizedProductInfo", new JSONObject().put("products", products).toString(), null);
                return;
            }
            JSONObject errorJson = new JSONObject();
            Context context = SaApplication.INSTANCE;
            String message = context.getString(R.string.error_sku_details);
            // The failure payload is {"error": {"code": 22, "description": <localized text>}},
            // sent on the same event name as the success case.
            errorJson.put("code", 22).put("description", message);
            JSONObject result = new JSONObject().put("error", errorJson);
            inAppPurchaseBridge.emit("localizedProductInfo", result.toString(), null);
        } catch (JSONException e) {
            // `sneakyThrow` never returns; the `throw` only lets the compiler see that this path
            // ends.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void invoke(Object obj, FlagSet flags) {
        com.google.android.exoplayer2.k_2 player = (com.google.android.exoplayer2.k_2) this.target;
        ((w_2.c_2) obj).S(player.f, new w_2.b_2(flags));
    }

    // Maps a time in microseconds to a sample index within the stream.
    @Override
    public final long convert(long timeUs) {
        StreamInfo streamInfo = (StreamInfo) this.target;
        // Scales microseconds to samples, then clamps to [0, sampleCount - 1]; e.g. timeUs
        // 1,500,000 at sampleRate 44,100 gives 66,150, a negative time gives 0, and a time past
        // the end gives the last index.
        return Util.clamp((timeUs * streamInfo.sampleRate) / 1000000, 0L, streamInfo.sampleCount - 1);
    }

    @Override
    public final void c(Object obj) {
        switch (this.kind) {
            case 10:
                ed_2.a((ed_2) this.target, (List) obj);
                return;
            case 14:
                FileLoadingDialog fileLoadingDialog = (FileLoadingDialog) this.target;
                Boolean isGranted = (Boolean) obj;
                int flag = FileLoadingDialog.FLAG;
                // A denied permission does nothing; only a granted one starts the download helper
                // with the dialog's file chooser.
                if (isGranted.booleanValue()) {
                    DownloadHelper.start(fileLoadingDialog.fileChooser);
                    return;
                }
                return;
            default:
                SaMainChromeClient saMainChromeClient = (SaMainChromeClient) this.target;
                Boolean success = (Boolean) obj;
                int defaultValue = SaMainChromeClient.DEFAULT_VALUE;
                Uri uri = saMainChromeClient.cameraImageUri;
                Unit unit = null;
                // `unit` becomes non-null only when a camera image URI exists, so a missing URI
                // falls through to clearing the chooser callback below.
                if (uri != null) {
                    if (success.booleanValue()) {
                        ValueCallback<Uri[]> valueCallback = saMainChromeClient.filePathCallback;
                        if (valueCallback != null) {
                            valueCallback.onReceiveValue(new Uri[]{uri});
                        }
                        // Cleared after delivery so the same callback is not called again with a
                        // later result.
                        saMainChromeClient.filePathCallback = null;
                    } else {
                        saMainChromeClient.clearFileChooserCallback();
                    }
                    unit = Unit.INSTANCE;
                }
                if (unit == null) {
                    saMainChromeClient.clearFileChooserCallback();
                    return;
                }
                return;
        }
    }

    /**
     * Fills the target map and always returns null; e.g. rows (1,a,b), (1,c,d), (2,e,f) give id 1
     * a set of two entries and id 2 a set of one.
     */
    @Override
    public final Object apply(Object obj) {
        Map map = (Map) this.target;
        Cursor cursor = (Cursor) obj;
        Encoding encoding = SqliteStore.DEFAULT_ENCODING;
        // Consumes the cursor from its current position to the end; columns are read by index, so
        // the query must yield id, then two strings.
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            Set set = (Set) map.get(Long.valueOf(id));
            if (set == null) {
                set = new HashSet();
                map.put(Long.valueOf(id), set);
            }
            set.add(new SqliteStore.Entry(cursor.getString(1), cursor.getString(2)));
        }
        return null;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as an unchecked type, so the cast is erased and the
        // original checked exception propagates unchanged.
        throw (T) thrown;
    }
}
