/* STAND-IN for the Facebook SDK's CallbackManagerImpl: activity results by request code (see login/LoginManager). */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public final Map<Integer, Callback> callbacks = new HashMap<>();

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    public enum RequestCodeOffset {
        Login;

        public int toRequestCode() {
            // The base is fixed at 0xface here, unlike the Facebook SDK, whose base comes from its
            // setup and is 0xface only by default.
            return 0xface + ordinal();
        }
    }
}
