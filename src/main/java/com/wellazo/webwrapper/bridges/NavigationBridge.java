/*
 * Exposes JavaScript-callable navigation hooks under the bridge name SaNavigation, tied to one
 * page by pageId. Page calls arrive on the WebView's JavaScript thread. Most of them parse their
 * JSON argument there and hand the real work to the main thread through postToMainThread, while
 * the pull-to-refresh pair edits the host's WebPage directly. pull resolves an activity-scoped
 * NavigationViewModel through createViewModelLazy, with the Navigation supplier lambdas giving the
 * store, extras and factory. It routes PUSH, POP and ROOT_REPLACE to that model and emits every
 * other action back to the page.
 */
package com.wellazo.webwrapper.bridges;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentViewModelLazyKt;

import actions.RootReplaceRunnable;
import actions.ValueRunnable;

import com.wellazo.webwrapper.views.WebPage;

import app.bridgesupport.BridgeHost;
import app.events.JsBootedEvent;

import host.SetActiveStackRunnable;

import jobs.FragmentRunnable;

import app.navigation.NavigationViewModel;

import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import tasks.IndexedRunnable;

import app.concurrency.AndroidUtilsKt;
import app.concurrency.FileLogging;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class NavigationBridge extends Bridge {
    /**
     * Page identity carried by the booted log line and the JsBootedEvent; the constructor stores
     * it without a null check.
     */
    public final String pageId;

    public NavigationBridge(BridgeHost cvp, String pageId) {
        super(cvp);
        Intrinsics.checkNotNullParameter(cvp, "cvp");
        this.pageId = pageId;
    }

    /**
     * Hides the soft keyboard for whichever view has focus in the fragment's activity. It does
     * nothing when the fragment has no activity, nothing has focus, or the input service is absent
     * or not an InputMethodManager.
     */
    public static void hideKeyboard(Fragment fragment) {
        View currentFocus;
        Object systemService;
        Activity activity = fragment.getActivity();
        // Each assignment in this condition runs only after the previous check has passed, so a
        // null at any step skips the whole block.
        if (activity != null && (currentFocus = activity.getCurrentFocus()) != null && (systemService = currentFocus.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)) != null) {
            InputMethodManager inputMethodManager = null;
            if (systemService instanceof InputMethodManager) {
                inputMethodManager = (InputMethodManager) systemService;
            }
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        }
    }

    @JavascriptInterface
    public final void booted(String data) {
        // The data argument is ignored; EventBus.post runs on this JavaScript thread, so
        // subscribers get the event according to their own thread mode.
        FileLogging.logMessage("JS booted " + this.pageId);
        EventBus.getDefault().post(new JsBootedEvent(this.pageId));
    }

    /**
     * Returns pull-to-refresh to the page. The scroll listener and the refreshEnabled flag
     * are changed together so they never disagree.
     */
    @JavascriptInterface
    public final void handOverPullToRefresh(String data) {
        WebPage page;
        BridgeHost cvpHost = getCvp();
        // Nothing happens when the host or its WebPage is gone.
        if (!(cvpHost == null || (page = cvpHost.getWebPage()) == null)) {
            page.webView.setOnScrollByListener(null);
            page.refreshEnabled = false;
        }
    }

    /**
     * Counterpart of handOverPullToRefresh: it attaches the page's own scrollListener and sets
     * refreshEnabled, again as a pair, and does nothing when the host or page is null.
     */
    @JavascriptInterface
    public final void handlePullToRefresh(String data) {
        WebPage page;
        BridgeHost cvpHost = getCvp();
        if (!(cvpHost == null || (page = cvpHost.getWebPage()) == null)) {
            page.webView.setOnScrollByListener(page.scrollListener);
            page.refreshEnabled = true;
        }
    }

    @JavascriptInterface
    public final void openExternalLink(String data) throws JSONException {
        // A null argument is ignored; malformed JSON throws JSONException here, on the calling
        // thread, before anything is posted.
        if (data != null) {
            JSONObject json = new JSONObject(data);
            AndroidUtilsKt.postToMainThread(new IndexedRunnable(20, this, json));
        }
    }

    @JavascriptInterface
    public final void pull(String data) throws JSONException {
        // Acts only when a host, its fragment and the data are all present.
        BridgeHost cvpHost = getCvp();
        if (cvpHost != null) {
            Fragment fragment = cvpHost.getFragment();
            if (fragment != null && data != null) {
                // The FragmentRunnable is posted before parsing, so it still runs when the JSON
                // below turns out to be malformed.
                if (getCvp() != null) {
                    AndroidUtilsKt.postToMainThread(new FragmentRunnable(17, this, fragment));
                }
                JSONObject json = new JSONObject(data);
                Function0 factoryProducer = NavigationStateFactory.instance;
                // The model is fetched from the activity's ViewModelStore, so repeated calls for
                // the same activity get the same instance rather than a new one.
                NavigationViewModel value = (NavigationViewModel) FragmentViewModelLazyKt.createViewModelLazy(fragment, Reflection.getOrCreateKotlinClass(NavigationViewModel.class), new NavigationViewModelStoreSupplier(fragment), new NavigationCreationExtrasSupplier(fragment), factoryProducer == null ? new NavigationProviderFactorySupplier(fragment) : factoryProducer).getValue();
                // A missing action gives optString's non-null default, which matches no case and
                // reaches the emit below.
                String action = json.optString("action");
                if (action != null) {
                    // Each case constant is confirmed by an equals check, so a different string
                    // with the same hash still falls through to the emit.
                    switch (action.hashCode()) {
                        case 2467610:
                            if (action.equals("PUSH")) {
                                // Each recognised action posts its work and returns, which skips
                                // the emit; PUSH and ROOT_REPLACE pass the raw data string, while
                                // POP passes only the model.
                                AndroidUtilsKt.postToMainThread(new IndexedRunnable(19, value, data));
                                return;
                            }
                            break;
                        case 79409:
                            if (action.equals("POP")) {
                                AndroidUtilsKt.postToMainThread(new ValueRunnable(value, 20));
                                return;
                            }
                            break;
                        case 1798331447:
                            if (action.equals("ROOT_REPLACE")) {
                                AndroidUtilsKt.postToMainThread(new RootReplaceRunnable(12, value, data));
                                return;
                            }
                            break;
                    }
                }
                // Unknown actions are passed back to the page
                emit("push", data, null);
            }
        }
    }

    @JavascriptInterface
    public final void setActiveStack(String data) throws JSONException {
        if (data != null) {
            JSONObject json = new JSONObject(data);
            // A missing pathname gives optString's default, a missing state gives null and a
            // missing stackId gives 0; a null argument posts nothing.
            AndroidUtilsKt.postToMainThread(new SetActiveStackRunnable(this, json.optString("pathname"), json.optJSONObject("state"), json.optInt("stackId")));
        }
    }

    @Override
    public final void release() {
    }

    @Override
    public final String getBridgeName() {
        return "SaNavigation";
    }
}
