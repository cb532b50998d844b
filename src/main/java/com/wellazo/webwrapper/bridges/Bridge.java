package com.wellazo.webwrapper.bridges;

import android.webkit.ValueCallback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.concurrency.AndroidUtilsKt;

import app.bridgesupport.BridgeHost;
import com.wellazo.webwrapper.views.WebPage;

import kotlin.text.StringsKt;

public abstract class Bridge implements DefaultLifecycleObserver {

    @NonNull
    public final WeakReference<BridgeHost> cvpRef;

    @NonNull
    public final ArrayList<Runnable> pendingScripts;
    public volatile boolean isReady;

    public Bridge(@NonNull BridgeHost cvp) {
        this.cvpRef = new WeakReference<>(cvp);
        this.pendingScripts = new ArrayList<>();
    }

    public abstract String getBridgeName();

    public final void emit(@NonNull String eventName, @Nullable String eventMessageJson, @Nullable ValueCallback<String> callback) {
        if (eventMessageJson != null) {
            int i = 0;
            for (String jsCharactersToBeEscaped : JS_SPECIAL_CHARS) {
                eventMessageJson = StringsKt.replace(eventMessageJson, jsCharactersToBeEscaped, JS_ESCAPED_CHARS[i], false);
                i++;
            }
        }
        String name = getBridgeName();
        String script = "__WRAPPER_EMIT__(" + '\'' + name + "', '" + eventName + "', '" + eventMessageJson + "')";
        evaluateScript(script, callback);
    }

    public final void emitError(@NonNull String eventName, @NonNull BridgeError error) {
        try {
            JSONObject errorJson = new JSONObject();
            errorJson.put("code", error.code);
            errorJson.put("description", error.description);

            JSONObject json = new JSONObject();
            json.put("error", errorJson);

            emit(eventName, json.toString(), null);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final void evaluateScript(@NonNull final String script, @Nullable final ValueCallback<String> callback) {
        final Runnable evaluateJavascriptCommand = () -> {
            BridgeHost cvp = getCvp();
            WebPage page = cvp != null ? cvp.getWebPage() : null;
            if (page != null) {
                page.webView.evaluateJavascript(script, callback);
            }
        };
        synchronized (pendingScripts) {
            if (isReady) {
                AndroidUtilsKt.postToMainThread(evaluateJavascriptCommand);
            } else {
                pendingScripts.add(evaluateJavascriptCommand);
            }
        }
    }

    public final void setReady(boolean isReady) {
        synchronized (this.pendingScripts) {
            this.isReady = isReady;
            if (this.isReady) {
                for (Runnable runnable : this.pendingScripts) {
                    AndroidUtilsKt.postToMainThread(runnable);
                }
                this.pendingScripts.clear();
            }
        }
    }

    public final boolean getReady() {
        return this.isReady;
    }

    public abstract void release();

    @Override
    public final void onDestroy(@NonNull LifecycleOwner owner) {
        release();
    }

    @Nullable
    public final BridgeHost getCvp() {
        return this.cvpRef.get();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class BridgeError {
        public final int code;

        public final String description;

        @Override
        public final String toString() {
            return "BridgeError(code=" + this.code + ", description=" + this.description + ")";
        }

        @Override
        public final int hashCode() {
            int i = Integer.hashCode(this.code);
            return (i * 31) + this.description.hashCode();
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof BridgeError)) {
                return false;
            }
            BridgeError otherError = (BridgeError) other;
            if (this.code != otherError.code) {
                return false;
            }
            if (!Objects.equals(this.description, otherError.description)) {
                return false;
            }
            return true;
        }

        public BridgeError(int code, String description) {
            this.code = code;
            this.description = description;
        }
    }

    @NonNull
    public static final String[] JS_SPECIAL_CHARS = {"\\", "'", "\b", "\n", "\r", "\t", "\u0002", "\u0003"};

    @NonNull
    public static final String[] JS_ESCAPED_CHARS = {"\\\\", "\\'", "\\b", "\\n", "\\r", "\\t", " ", " "};
}
