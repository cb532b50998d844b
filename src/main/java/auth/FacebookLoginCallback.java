/*
 * Receives the Facebook SDK's login outcome for an AuthenticationBridge and reports it to the web
 * side under the name completeAuthenticationWithFacebook. A successful login hands its access
 * token to the bridge's completeFacebookLogin. Cancel and error both clear the bridge's
 * facebookContext and then report a failure: code 20 with a localized string for cancel, and code
 * 21 with the exception's own message for errors.
 */
package auth;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.wellazo.webwrapper.R;
import com.wellazo.webwrapper.bridges.Bridge;
import com.wellazo.webwrapper.bridges.authentication.AuthenticationBridge;

import app.concurrency.FileLogging;

import app.bridgesupport.BridgeHost;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookLoginCallback implements FacebookCallback<LoginResult> {
    public final AuthenticationBridge bridge;

    public FacebookLoginCallback(AuthenticationBridge authenticationBridge) {
        this.bridge = authenticationBridge;
    }

    @Override
    public final void onCancel() {
        // Cleared before anything is reported, in the same way onError clears it first.
        this.bridge.facebookContext = null;
        BridgeHost provider = this.bridge.getCvp();
        AuthenticationBridge authenticationBridge = this.bridge;
        String message = null;
        if (provider != null) {
            Fragment fragment = provider.getFragment();
            if (fragment != null) {
                // A localized text is used only when a host and a fragment are available;
                // otherwise the literal "Error" set below is used.
                message = fragment.getString(R.string.facebook_was_canceled);
            }
        }
        if (message == null) {
            message = "Error";
        }
        // Goes through emitError with a BridgeError, whereas onError builds the same kind of error
        // JSON by hand and calls emit.
        authenticationBridge.emitError("completeAuthenticationWithFacebook", new Bridge.BridgeError(20, message));
    }

    @Override
    public final void onSuccess(LoginResult loginResult) {
        this.bridge.completeFacebookLogin(loginResult.accessToken);
    }

    @Override
    public final void onError(FacebookException error) {
        try {
            this.bridge.facebookContext = null;
            // The failure is passed to FileLogging before the web side is told.
            FileLogging.reportException(error, false);
            String localizedMessage = error.getLocalizedMessage();
            if (localizedMessage == null) {
                localizedMessage = "Error";
            }
            // Produces {"error":{"code":21,"description":<message>}}, which is sent as a string
            // with a null third argument.
            JSONObject errorObject = new JSONObject().put("code", 21).put("description", localizedMessage);
            JSONObject response = new JSONObject().put("error", errorObject);
            String string = response.toString();
            this.bridge.emit("completeAuthenticationWithFacebook", string, null);
        } catch (JSONException jsonException) {
            // The checked JSONException is thrown unwrapped, because onError cannot declare it.
            throw sneakyThrow(jsonException);
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
