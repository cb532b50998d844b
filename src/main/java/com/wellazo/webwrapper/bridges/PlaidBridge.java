/*
 * Connects the page to Plaid Link under the bridge name SaPlaid. The constructor registers this
 * bridge on the default EventBus and release unregisters it. onCreate registers the
 * activity-result launcher, keyed by pageId, that openLink needs, so onCreate must come first.
 * openLink starts Link with a token from the page. onPlaidEvent turns each PlaidEvent into JSON
 * and emits it as linkEvent, but only while this bridge's page is the visible item in the
 * activity-scoped NavigationViewModel.
 */
package com.wellazo.webwrapper.bridges;

import android.webkit.JavascriptInterface;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import androidx.fragment.app.FragmentViewModelLazyKt;

import app.bridgesupport.BridgeHost;

import callbacks.PlaidResultCallback;

import com.plaid.link.OpenPlaidLink;
import com.plaid.link.PlaidKotlinFunctionsKt;
import com.plaid.link.event.LinkEventViewName;

import events.PlaidEvent;

import kotlin.Unit;

import app.navigation.NavigationViewModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.concurrency.FileLogging;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class PlaidBridge extends Bridge {
    /**
     * Assigned in onCreate; until then openLink throws instead of launching.
     */
    public ActivityResultLauncher linkLauncher;
    public final String pageId;
    public final ActivityResultRegistry resultRegistry;

    public PlaidBridge(ActivityResultRegistry resultRegistry, BridgeHost cvp, String pageId) {
        super(cvp);
        Intrinsics.checkNotNullParameter(cvp, "cvp");
        this.pageId = pageId;
        this.resultRegistry = resultRegistry;
        // Events are delivered from construction on, until release unregisters the bridge.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onCreate(LifecycleOwner owner) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        // The key includes pageId, so each page's bridge gets its own registry entry; results go
        // to a PlaidResultCallback built with this bridge.
        this.linkLauncher = this.resultRegistry.register("SaPlaid-" + this.pageId, new OpenPlaidLink(), new PlaidResultCallback(this, 16));
    }

    /**
     * POSTING mode runs this handler on whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public final void onPlaidEvent(PlaidEvent plaidEvent) throws JSONException {
        Intrinsics.checkNotNullParameter(plaidEvent, "event");
        BridgeHost cvpHost = getCvp();
        if (cvpHost != null) {
            Fragment fragment = cvpHost.getFragment();
            if (fragment != null) {
                Function0 factoryProducer = PlaidStateFactory.instance;
                // The model is shared through the activity's ViewModelStore, so every Plaid bridge
                // in the activity compares against the same visible item id.
                NavigationViewModel value = (NavigationViewModel) FragmentViewModelLazyKt.createViewModelLazy(fragment, Reflection.getOrCreateKotlinClass(NavigationViewModel.class), new PlaidViewModelStoreSupplier(fragment), new PlaidCreationExtrasSupplier(fragment), factoryProducer == null ? new PlaidProviderFactorySupplier(fragment) : factoryProducer).getValue();
                // Only the page that is currently shown reports the event
                if (Intrinsics.areEqual(this.pageId, value.getVisibleItemId())) {
                    // Metadata getters that return null are passed to JSONObject.put, which
                    // removes the key instead of storing a null, so such fields are absent from
                    // the emitted JSON.
                    JSONObject json = new JSONObject();
                    json.put("event_name", plaidEvent.linkEvent.getEventName().getJson());
                    JSONObject metadata = new JSONObject();
                    metadata.put("error_code", plaidEvent.linkEvent.getMetadata().getErrorCode());
                    metadata.put("error_message", plaidEvent.linkEvent.getMetadata().getErrorMessage());
                    metadata.put("error_type", plaidEvent.linkEvent.getMetadata().getErrorType());
                    metadata.put("exit_status", plaidEvent.linkEvent.getMetadata().getExitStatus());
                    metadata.put("institution_id", plaidEvent.linkEvent.getMetadata().getInstitutionId());
                    metadata.put("institution_id", plaidEvent.linkEvent.getMetadata().getInstitutionId());
                    metadata.put("institution_name", plaidEvent.linkEvent.getMetadata().getInstitutionName());
                    metadata.put("institution_search_query", plaidEvent.linkEvent.getMetadata().getInstitutionSearchQuery());
                    metadata.put("link_session_id", plaidEvent.linkEvent.getMetadata().getLinkSessionId());
                    metadata.put("mfa_type", plaidEvent.linkEvent.getMetadata().getMfaType());
                    metadata.put("request_id", plaidEvent.linkEvent.getMetadata().getRequestId());
                    metadata.put("routing_number", plaidEvent.linkEvent.getMetadata().getRoutingNumber());
                    metadata.put("selection", plaidEvent.linkEvent.getMetadata().getSelection());
                    metadata.put("timestamp", plaidEvent.linkEvent.getMetadata().getTimestamp());
                    LinkEventViewName viewName = plaidEvent.linkEvent.getMetadata().getViewName();
                    // viewName may be null; its JSON value is read only when it is present.
                    metadata.put("view_name", viewName != null ? viewName.getJsonValue() : null);
                    Unit unit = Unit.INSTANCE;
                    json.put("metadata", metadata);
                    // The raw metadata string is parsed so it nests as an object rather than a
                    // string; a parse failure is reported, and the null that is left makes put
                    // omit metadata_json.
                    String metadataJson = plaidEvent.linkEvent.getMetadata().getMetadataJson();
                    JSONObject metadataJsonObject = null;
                    if (metadataJson != null) {
                        try {
                            metadataJsonObject = new JSONObject(metadataJson);
                        } catch (Exception e) {
                            FileLogging.reportException(e, false);
                        }
                    }
                    json.put("metadata_json", metadataJsonObject);
                    emit("linkEvent", json.toString(), null);
                }
            }
        }
    }

    @JavascriptInterface
    public final void openLink(String data) {
        // A null argument does nothing. Any throwable, including JSONException from bad input, is
        // rethrown unchecked through sneakyThrow, so the method declares none.
        try {
            if (data != null) {
                String token = new JSONObject(data).optString("token");
                if (token != null) {
                    ActivityResultLauncher launcher = this.linkLauncher;
                    // Reached when onCreate has not yet run; the uninitialized-property exception
                    // propagates through the catch below.
                    if (launcher == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("linkResultRegistry");
                        throw null;
                    }
                    // PlaidTokenConfigurer writes the token into the configuration builder.
                    launcher.launch(PlaidKotlinFunctionsKt.linkTokenConfiguration(new PlaidTokenConfigurer(token)));
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void release() {
        // Pairs with the register call in the constructor.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final String getBridgeName() {
        return "SaPlaid";
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged; the
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
