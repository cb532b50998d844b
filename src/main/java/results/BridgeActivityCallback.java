/*
 * Takes the result of the One Tap sheet and turns it into a credential through the bridge's
 * SignInClient. It then emits either the token, user id and saved context, or the error, to the
 * page.
 */
package results;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.wellazo.webwrapper.bridges.Bridge;
import com.wellazo.webwrapper.bridges.authentication.AuthenticationBridge;

import org.json.JSONException;
import org.json.JSONObject;

import app.concurrency.FileLogging;

/** One Tap sheet result (kind 17): "completeAuthenticationWithOneTap" with the credential or the error. */
public final class BridgeActivityCallback implements ActivityResultCallback<ActivityResult> {
    public final AuthenticationBridge bridge;
    public final int kind;

    public BridgeActivityCallback(AuthenticationBridge bridge, int kind) {
        this.bridge = bridge;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        JSONObject context = bridge.oneTapContext;
        // The context is read and cleared first, so it serves one result only, even when the
        // method returns early below.
        bridge.oneTapContext = null;
        SignInClient client = (SignInClient) bridge.oneTapClient.getValue();
        // Without a client nothing is emitted, and the context has already been cleared.
        if (client == null) {
            return;
        }
        try {
            // Throws ApiException when the result intent holds no credential; that case is handled
            // below.
            SignInCredential credential = client.getSignInCredentialFromIntent(result.getData());
            JSONObject json = new JSONObject();
            json.put("googleToken", credential.getGoogleIdToken());
            json.put("userId", credential.getId());
            // A null context makes put remove the key, giving only googleToken and userId rather
            // than a JSON null.
            json.put("context", context);
            bridge.emit("completeAuthenticationWithOneTap", json.toString(), null);
        } catch (ApiException e) {
            FileLogging.reportException(e, false);
            bridge.emitError("completeAuthenticationWithOneTap", new Bridge.BridgeError(e.getStatusCode(), String.valueOf(e.getMessage())));
        } catch (JSONException e) {
            // The keys are fixed and the values are strings or a JSONObject, so this is not
            // expected; it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
