/*
 * Reports the failure and clears the bridge's stored One Tap context, so a later sheet result
 * cannot pick it up. It then emits the error to the page.
 */
package login;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.wellazo.webwrapper.bridges.Bridge;
import com.wellazo.webwrapper.bridges.authentication.AuthenticationBridge;

import app.concurrency.FileLogging;

/** One Tap could not begin (kind 16): "completeAuthenticationWithOneTap" with the error. */
public final class TaskFailureListener implements OnFailureListener {
    public final AuthenticationBridge bridge;
    public final int kind;

    public TaskFailureListener(AuthenticationBridge bridge, int kind) {
        this.bridge = bridge;
        this.kind = kind;
    }

    @Override
    public void onFailure(Exception e) {
        FileLogging.reportException(e, false);
        bridge.oneTapContext = null;
        // An ApiException gives its status code; any other exception is sent with code -1. A null
        // localized message becomes the text "null" through String.valueOf.
        int code = e instanceof ApiException ? ((ApiException) e).getStatusCode() : -1;
        bridge.emitError("completeAuthenticationWithOneTap", new Bridge.BridgeError(code, String.valueOf(e.getLocalizedMessage())));
    }
}
