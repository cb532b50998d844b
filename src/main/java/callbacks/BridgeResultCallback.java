/*
 * Turns the sign-in activity result into one event for the page. It first takes and clears the
 * bridge's saved googleContext. On failure it reports the ApiException and emits its status code
 * and message. On success it emits JSON with the server auth code, account id, email and the saved
 * context.
 */
package callbacks;

import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.wellazo.webwrapper.bridges.Bridge;
import com.wellazo.webwrapper.bridges.authentication.AuthenticationBridge;

import org.json.JSONException;
import org.json.JSONObject;

import app.concurrency.FileLogging;
import app.concurrency.TaskResult;

/** Google sign-in result (kind 10): "completeAuthenticationWithGoogle" with the account or the error. */
public final class BridgeResultCallback implements ActivityResultCallback<TaskResult<GoogleSignInAccount>> {
    public final AuthenticationBridge bridge;
    public final int kind;

    public BridgeResultCallback(AuthenticationBridge bridge, int kind) {
        this.bridge = bridge;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(TaskResult<GoogleSignInAccount> result) {
        // Clearing before either branch means a saved context is handed out at most once, even
        // when sign-in fails.
        JSONObject context = bridge.googleContext;
        bridge.googleContext = null;
        if (result instanceof TaskResult.Failure) {
            // The failure's exception is cast to ApiException, and its status code becomes the
            // error code the page receives.
            ApiException error = (ApiException) result.exception;
            FileLogging.reportException(error, false);
            bridge.emitError("completeAuthenticationWithGoogle", new Bridge.BridgeError(error.getStatusCode(), String.valueOf(error.getMessage())));
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("googleToken", result.value.getServerAuthCode());
            json.put("userId", result.value.getId());
            json.put("email", result.value.getEmail());
            // JSONObject.put with a null value leaves the key out, so without a saved context the
            // event has no "context" field.
            json.put("context", context);
            bridge.emit("completeAuthenticationWithGoogle", json.toString(), null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
