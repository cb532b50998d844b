/*
 * Turns a Plaid Link result into one page event. Both outcomes carry metadata holding the link
 * session id. A success adds the public token under "linkSuccess"; any other result is cast to an
 * exit and sent as "linkExit".
 */
package callbacks;

import androidx.activity.result.ActivityResultCallback;

import com.plaid.link.result.LinkResult;
import com.wellazo.webwrapper.bridges.PlaidBridge;

import org.json.JSONException;
import org.json.JSONObject;

/** Plaid Link result (kind 16): "linkSuccess" with the public token, or "linkExit". */
public final class PlaidResultCallback implements ActivityResultCallback<LinkResult> {
    public final PlaidBridge bridge;
    public final int kind;

    public PlaidResultCallback(PlaidBridge bridge, int kind) {
        this.bridge = bridge;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(LinkResult result) {
        try {
            JSONObject metadata = new JSONObject().put("link_session_id", result.linkSessionId);
            if (result instanceof LinkResult.LinkSuccess) {
                JSONObject json = new JSONObject().put("public_token", ((LinkResult.LinkSuccess) result).publicToken).put("metadata", metadata);
                bridge.emit("linkSuccess", json.toString(), null);
                return;
            }
            LinkResult.LinkExit exit = (LinkResult.LinkExit) result;
            JSONObject json = new JSONObject().put("metadata", metadata);
            // An exit without an error code carries only the metadata; error_message is added only
            // together with a code.
            if (exit.errorCode != null) {
                json.put("error", new JSONObject().put("error_code", exit.errorCode).put("error_message", exit.errorMessage));
            }
            bridge.emit("linkExit", json.toString(), null);
        } catch (JSONException e) {
            // A JSONException becomes an unchecked exception, so it is not silently dropped.
            throw new IllegalStateException(e);
        }
    }
}
