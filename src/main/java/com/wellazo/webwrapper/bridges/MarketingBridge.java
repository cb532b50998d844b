/*
 * Lets a web page log custom events through a JavaScript interface named SaMarketing. Each call
 * parses a JSON string into a CustomEvent, then launches its logging as a coroutine on the
 * StateHandler app scope. The FentetecMobile object is created lazily through the factory.
 */
package com.wellazo.webwrapper.bridges;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.bridgesupport.BridgeHost;
import app.fentetec.entity.CustomEvent;
import app.fentetec.notify.StateHandler;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.text.Charsets;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.CoroutineStart;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import yc.LogCustomEventBlock;

public final class MarketingBridge extends Bridge {
    public final Lazy fentetecMobile;

    //region public API
    public MarketingBridge(@NotNull BridgeHost cvp) {
        super(cvp);
        this.fentetecMobile = LazyKt.lazy(FentetecMobileFactory.INSTANCE);
    }

    @NotNull
    @Override
    public final String getBridgeName() {
        return "SaMarketing";
    }

    @Override
    public final void release() {

    }
    //endregion public API

    //region API for JavaScript
    @JavascriptInterface
    public final void trackFentetecCustomEvent(String jsonString) throws JSONException {
        if (jsonString == null)
            return;

        // Malformed JSON throws JSONException back to the JavaScript caller.
        JSONObject json = new JSONObject(jsonString);

        String event = json.optString("name");
        JSONObject values = json.optJSONObject("values");

        // creates the SDK instance on first use
        this.fentetecMobile.getValue();
        // optString returns an empty string for a missing name, so such calls are dropped, but
        // only after the SDK object is built.
        if (event.length() == 0)
            return;

        StateHandler container = StateHandler.getInstance();

        // Values travel as Base64 of their UTF-8 JSON text, and a missing or non-object field
        // gives null.
        CustomEvent eventItem = new CustomEvent(event, 8, (values != null) ? Base64.encodeToString(values.toString().getBytes(Charsets.UTF_8), Base64.DEFAULT) : null);
        // The method returns before logging runs.
        BuildersKt.launch(
                container.getAppScope(),
                new CoroutineName("log_custom_event"),
                CoroutineStart.DEFAULT,
                new LogCustomEventBlock(container, eventItem));
    }
    //endregion API for JavaScript
}
