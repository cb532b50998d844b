package com.wellazo.webwrapper.bridges;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.fingerprint.FingerprintObserver;
import app.fingerprint.IdentificationManager;

import events.NotificationPermissionEvent;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import app.bridgesupport.BridgeHost;

import kotlin.collections.MapsKt;
import kotlin.text.Charsets;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Exposes a key/value map to the page as JSON. The serialized form is cached until a value
 * changes.
 */
public final class GlobalVariablesBridge extends Bridge implements FingerprintObserver {

    @NonNull
    public final LinkedHashMap<String, Object> variables;

    @NonNull
    public final IdentificationManager dataSource;

    @NonNull
    public String variablesJson;
    public boolean variablesDirty;

    public GlobalVariablesBridge(@NonNull BridgeHost cvp, @NonNull IdentificationManager dataSource, @NonNull Map<String, ?> env) {
        super(cvp);
        this.dataSource = dataSource;
        this.variables = new LinkedHashMap<>(env);
        this.variablesJson = "";
        this.variablesDirty = true;
        // Registers on the event bus and as a fingerprint observer. release() undoes both
        // registrations.
        EventBus.getDefault().register(this);
        dataSource.start();
        dataSource.addObserver(this);
    }

    @Override
    public final void onIdentified(@Nullable String fingerprint) {
        try {
            if (fingerprint != null) {
                JSONObject json = new JSONObject();
                json.put("identifier", fingerprint);

                String string = json.toString();
                Charset charset = Charsets.UTF_8;
                byte[] bytes = string.getBytes(charset);

                // The encoded value contains no line breaks.
                byte[] encoded = Base64.encode(bytes, Base64.NO_WRAP);

                String authWorkflow = new String(encoded, charset);
                setVariable(authWorkflow, "fingerprint", true);
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @JavascriptInterface
    @NonNull
    public final synchronized String getGlobalVariables() {
        // The map starts dirty, so the first call builds the JSON. Later calls return the cached
        // string until setVariable changes something.
        if (variablesDirty) {
            variablesDirty = false;
            JSONObject object = new JSONObject(MapsKt.toMap(variables));
            String string = object.toString();
            variablesJson = string;
        }
        return variablesJson;
    }

    @Override
    public final void release() {
        dataSource.removeObserver(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Does nothing when the new value equals the old one (null equals null). Otherwise it marks
     * the cache dirty and, if notify is set, tells the page to re-read.
     */
    public final void setVariable(@NonNull Object value, @NonNull String key, boolean notify) {
        synchronized (this) {
            Object old = variables.get(key);
            if (Objects.equals(old, value)) {
                return;
            }
            variablesDirty = true;
            variables.put(key, value);
        }
        if (notify) {
            evaluateScript("window.__WRAPPER_ENV_OBSERVABLE__()", null);
        }
    }

    @Override
    @NonNull
    public final String getBridgeName() {
        return "__WRAPPER_ENV__";
    }

    /**
     * Delivered on the main thread by the event bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onNotificationPermissionChanged(@NonNull NotificationPermissionEvent notificationPermission) {
        setVariable(notificationPermission.status, "AndroidNotificationStatus", true);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
