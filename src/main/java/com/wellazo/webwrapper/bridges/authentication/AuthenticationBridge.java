/*
 * Connects page JavaScript to Facebook login, Google Sign-In, Google One Tap and user identity
 * reporting, under the bridge name SaAuthentication. onCreate must run first: it registers the two
 * activity-result launchers and the Facebook callback that authenticateWithGoogle and launchOneTap
 * rely on. Each sign-in flow saves the caller's optional "context" object in its own field and
 * clears it when a new attempt starts. Facebook results are emitted as
 * completeAuthenticationWithFacebook, and One Tap launch errors as
 * completeAuthenticationWithOneTap. setUser stores the user id in preferences and reports id and
 * email through SdkRunner, sending only when the UserIdentity sync state is Pending.
 */
package com.wellazo.webwrapper.bridges.authentication;

import app.concurrency.AppPreferences;
import app.concurrency.FileLogging;
import app.messaging.ErrorHandler;
import app.messaging.ErrorHandlerAlt;
import app.messaging.ResultCollector;
import app.messaging.ResultCollectorAlt;
import app.fentetec.notify.RequestRunnable;
import app.fentetec.notify.StateHandler;

import auth.ClientProvider;
import auth.FacebookLoginCallback;
import auth.GoogleAuthOptionsFactory;
import auth.GoogleSignInContract;
import auth.SessionFactory;

import android.content.Context;
import android.content.IntentSender;
import android.webkit.JavascriptInterface;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import callbacks.BridgeResultCallback;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.wellazo.webwrapper.bridges.Bridge;

import app.bridgesupport.BridgeHost;

import identity.UserEmailCallback;
import identity.UserIdCallback;
import identity.UserIdentity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import login.TaskFailureListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import results.BridgeActivityCallback;

import sdk.SdkRunner;

public final class AuthenticationBridge extends Bridge {

    /**
     * Supplied by the host; both launchers are registered on it in onCreate.
     */
    public final ActivityResultRegistry activityResultRegistry;
    /**
     * Appended to both registry keys so bridges with different ids get separate launcher
     * registrations.
     */
    public final String instanceId;
    /**
     * Null until onCreate runs; authenticateWithGoogle launches it with no null check.
     */
    public ActivityResultLauncher googleSignInLauncher;
    /**
     * Also assigned in onCreate; the One Tap success handler launches it with the pending intent's
     * IntentSender.
     */
    public ActivityResultLauncher oneTapSignInLauncher;
    /**
     * The same CallbackManager instance is used for registering, unregistering and logging in, so
     * the login result reaches the callback added in onCreate.
     */
    public final Lazy callbackManager;
    /**
     * Built from this bridge on first getValue; shared by signOut and launchOneTap.
     */
    public final Lazy oneTapClient;
    /**
     * Created once on first sign-up and reused for every later signUpWithOneTap call.
     */
    public final Lazy signUpRequest;
    /**
     * Remembered from the last authenticateWithGoogle launch so clearGoogleToken can sign it out.
     */
    public GoogleSignInClient googleSignInClient;
    /**
     * Caller context for the current Google attempt, reset at the start of each one.
     */
    public JSONObject googleContext;
    /**
     * Read and then cleared by completeFacebookLogin.
     */
    public JSONObject facebookContext;
    public JSONObject oneTapContext;

    public AuthenticationBridge(ActivityResultRegistry registry, BridgeHost cvp, String instanceId) {
        super(cvp);
        this.activityResultRegistry = registry;
        this.instanceId = instanceId;
        SessionFactory sessionFactory = SessionFactory.INSTANCE;
        this.callbackManager = LazyKt.lazy(sessionFactory);
        this.oneTapClient = LazyKt.lazy(new ClientProvider(this));
        this.signUpRequest = LazyKt.lazy(GoogleAuthOptionsFactory.INSTANCE);
    }

    @Override
    public final void onCreate(LifecycleOwner owner) {
        // ActivityResultRegistry requires registration with a LifecycleOwner before that owner
        // reaches STARTED, which is why this happens in onCreate and not at launch time.
        this.googleSignInLauncher = this.activityResultRegistry.register("saGoogleSignIn-" + this.instanceId, owner, new GoogleSignInContract(), new BridgeResultCallback(this, 10));
        this.oneTapSignInLauncher = this.activityResultRegistry.register("saOneTapSignIn-" + this.instanceId, owner, new ActivityResultContracts.StartIntentSenderForResult(), new BridgeActivityCallback(this, 17));
        // Facebook login results come back through the callback registered on the shared
        // CallbackManager.
        LoginManager loginManager = LoginManager.Companion.getInstance();
        CallbackManager manager = (CallbackManager) this.callbackManager.getValue();
        FacebookLoginCallback loginCallback = new FacebookLoginCallback(this);
        loginManager.registerCallback(manager, loginCallback);
    }

    @Override
    public final String getBridgeName() {
        return "SaAuthentication";
    }

    @Override
    public final void release() {
        // getValue creates the manager if it was never used, so this is safe to call before any
        // login.
        CallbackManager manager = (CallbackManager) this.callbackManager.getValue();
        LoginManager.Companion.getInstance().unregisterCallback(manager);
    }

    @JavascriptInterface
    public final void authenticateWithFacebook(String data) throws JSONException {
        // Cleared first so a failed or null-data call cannot leave an older context attached to a
        // later result.
        this.facebookContext = null;
        if (data != null) {
            try {
                JSONObject json = new JSONObject(data);
                this.facebookContext = json.optJSONObject("context");
                // Each element is turned into a string; for example ["email","public_profile"]
                // becomes a two-element list, and a missing key gives an empty list.
                JSONArray readPermissions = json.optJSONArray("readPermissions");
                Collection permissions;
                if (readPermissions != null) {
                    ArrayList arrayList = new ArrayList();
                    int length = readPermissions.length();
                    for (int i = 0; i < length; i++) {
                        String permission = readPermissions.optString(i);
                        arrayList.add(permission);
                    }
                    permissions = arrayList;
                } else {
                    permissions = EmptyList.INSTANCE;
                }
                Date maxDate = AccessToken.MAX_DATE;
                AccessToken token = AccessToken.Companion.getCurrentAccessToken();
                // A token is reused only if it exists and has not expired; otherwise an
                // interactive login starts.
                if (token == null || new Date().after(token.expires)) {
                    BridgeHost cvp = getCvp();
                    if (cvp != null) {
                        // With no host or fragment nothing happens and nothing is emitted, so the
                        // page gets no reply.
                        Fragment fragment = cvp.getFragment();
                        if (fragment != null) {
                            LoginManager.Companion.getInstance().logInWithReadPermissions(fragment, (CallbackManager) this.callbackManager.getValue(), permissions);
                        }
                    }
                } else {
                    // Read again after the check, and only completed when still present.
                    AccessToken currentToken = AccessToken.Companion.getCurrentAccessToken();
                    if (currentToken != null) {
                        completeFacebookLogin(currentToken);
                    }
                }
            } catch (Exception e) {
                // Any failure, including bad JSON, is reported to the page as
                // {"error":{"code":21,"description":...}}, falling back to "Error" when the
                // exception has no message.
                FileLogging.reportException(e, false);
                String localizedMessage = e.getLocalizedMessage();
                if (localizedMessage == null) {
                    localizedMessage = "Error";
                }
                JSONObject error = new JSONObject();
                error.put("code", 21);
                error.put("description", localizedMessage);
                JSONObject response = new JSONObject();
                response.put("error", error);
                emit("completeAuthenticationWithFacebook", response.toString(), null);
            }
        }
    }

    @JavascriptInterface
    public final void authenticateWithGoogle(String data) {
        // Parse failures are only logged; sign-in still proceeds, just without a context.
        this.googleContext = null;
        if (data != null) {
            try {
                this.googleContext = new JSONObject(data).optJSONObject("context");
            } catch (Exception e) {
                FileLogging.reportException(e, false);
            }
        }
        BridgeHost cvp = getCvp();
        if (cvp != null) {
            Fragment fragment = cvp.getFragment();
            if (fragment != null) {
                // Default sign-in options with the server client id requested
                GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                        .build();
                // requireContext throws if the fragment is not attached.
                Context context = fragment.requireContext();
                GoogleSignInClient client = GoogleSignIn.getClient(context, options);
                // onCreate must have run; otherwise this launcher is null.
                ActivityResultLauncher launcher = this.googleSignInLauncher;
                launcher.launch(client);
                // Saved after launch so a later clearGoogleToken signs out this same client.
                this.googleSignInClient = client;
            }
        }
    }

    @JavascriptInterface
    public final void clearGoogleToken(String data) throws JSONException {
        // Returns quietly when there is no host, fragment or context.
        BridgeHost cvp = getCvp();
        if (cvp == null) {
            return;
        }
        Fragment fragment = cvp.getFragment();
        if (fragment == null) {
            return;
        }
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        try {
            // Null data or a missing "googleToken" throws JSONException to the caller before any
            // token is cleared.
            GoogleAuthUtil.clearToken(context, new JSONObject(data).getString("googleToken"));
            GoogleSignInClient client = this.googleSignInClient;
            if (client != null) {
                // Only signs out a client created by authenticateWithGoogle on this bridge.
                client.signOut();
            }
        } catch (GoogleAuthException e) {
            FileLogging.reportException(e, false);
        } catch (IOException e) {
            FileLogging.reportException(e, false);
        }
    }

    @JavascriptInterface
    public final void setUser(String data) throws JSONException {
        if (data != null) {
            JSONObject json = new JSONObject(data);
            String userId = json.optString("userId");
            String userEmail = json.optString("userEmail");
            if (userId != null) {
                // Saved to preferences and mirrored in AppPreferences.userId before any network
                // reporting.
                AppPreferences.setPref("userId", userId);
            }
            AppPreferences.userId = userId;
            if (userId != null) {
                // The SDK is given the id even when it is the literal string "null", which the
                // checks below skip.
                SdkRunner.setUserId(userId);
                if (!Objects.equals(userId, "null")) {
                    // A new id resets the state to Pending. A repeat of the same id leaves the
                    // state alone, so a call made while an earlier send is still in Sending does
                    // not send twice.
                    if (!Objects.equals(UserIdentity.userId, userId)) {
                        UserIdentity.userId = userId;
                        UserIdentity.userIdState = UserIdentity.SyncState.Pending.INSTANCE;
                    }
                    if (Objects.equals(UserIdentity.userIdState, UserIdentity.SyncState.Pending.INSTANCE)) {
                        UserIdentity.userIdState = UserIdentity.SyncState.Sending.INSTANCE;
                        UserIdCallback userIdCallback = new UserIdCallback(userId);
                        // The result handler and the error handler both wrap the same callback,
                        // which holds the id that was sent.
                        SdkRunner.runRequest(StateHandler.Companion.getInstance().getSdkScope(), "set_user_id", new RequestRunnable.PutUserIdRunnable(userId), new ResultCollectorAlt<>(userIdCallback), new ErrorHandlerAlt(userIdCallback));
                    }
                }
            }
            // Email follows the same Pending-to-Sending rule as the id, but only for a non-empty
            // value other than the string "null".
            if (userEmail != null && !userEmail.isEmpty() && !Objects.equals(userEmail, "null")) {
                if (!Objects.equals(UserIdentity.userEmail, userEmail)) {
                    UserIdentity.userEmail = userEmail;
                    UserIdentity.userEmailState = UserIdentity.SyncState.Pending.INSTANCE;
                }
                if (Objects.equals(UserIdentity.userEmailState, UserIdentity.SyncState.Pending.INSTANCE)) {
                    UserIdentity.userEmailState = UserIdentity.SyncState.Sending.INSTANCE;
                    UserEmailCallback userEmailCallback = new UserEmailCallback(userEmail);
                    SdkRunner.runRequest(StateHandler.Companion.getInstance().getSdkScope(), "set_user_email", new RequestRunnable.PutUserEmailRunnable(userEmail), new ResultCollector<>(userEmailCallback), new ErrorHandler(userEmailCallback));
                }
            }
        }
    }

    @JavascriptInterface
    public final void signInWithOneTap(String data) throws JSONException {
        // autoSignIn defaults to true when data is null or the key is missing; invalid JSON throws
        // here, before any launch.
        boolean autoSignIn = data != null ? new JSONObject(data).optBoolean("autoSignIn", true) : true;
        // Password sign-in is turned off, and only accounts already authorized for the app are
        // offered.
        launchOneTap(data, BeginSignInRequest.builder()
                .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder().setSupported(false).build())
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder().setSupported(true)
                        .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com").setFilterByAuthorizedAccounts(true).build())
                .setAutoSelectEnabled(autoSignIn)
                .build());
    }

    @JavascriptInterface
    public final void signOut(String data) {
        // getValue builds the client on first use if needed.
        SignInClient client = (SignInClient) this.oneTapClient.getValue();
        if (client != null) {
            client.signOut();
        }
    }

    @JavascriptInterface
    public final void signUpWithOneTap(String data) {
        // Differs from signInWithOneTap only in the prebuilt request it passes.
        launchOneTap(data, (BeginSignInRequest) this.signUpRequest.getValue());
    }

    /**
     * Shared by One Tap sign-in and sign-up; returns with no effect if the host, fragment,
     * activity, client or task is missing.
     */
    public final void launchOneTap(String data, BeginSignInRequest request) {
        this.oneTapContext = null;
        if (data != null) {
            try {
                // A bad context is logged and ignored, and the flow still starts.
                this.oneTapContext = new JSONObject(data).optJSONObject("context");
            } catch (Exception e) {
                FileLogging.reportException(e, false);
            }
        }
        BridgeHost cvp = getCvp();
        if (cvp != null) {
            Fragment fragment = cvp.getFragment();
            if (fragment != null) {
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    SignInClient client = (SignInClient) this.oneTapClient.getValue();
                    if (client != null) {
                        // beginSignIn completes asynchronously; success goes to the handler below
                        // and failure to TaskFailureListener.
                        Task task = client.beginSignIn(request);
                        if (task != null) {
                            final class OneTapResultHandler extends Lambda implements Function1 {
                                @Override
                                public final Object invoke(Object obj) {
                                    try {
                                        BeginSignInResult result = (BeginSignInResult) obj;
                                        try {
                                            // launch() may throw SendIntentException without declaring it
                                            if (false) {
                                                throw (IntentSender.SendIntentException) null;
                                            }
                                            BridgeHost host = AuthenticationBridge.this.getCvp();
                                            Fragment currentFragment = null;
                                            if (host != null) {
                                                currentFragment = host.getFragment();
                                            }
                                            // Checked again when the task completes, since by then
                                            // the fragment may have been detached or replaced.
                                            if (currentFragment != null && currentFragment.isAdded()) {
                                                ActivityResultLauncher launcher = AuthenticationBridge.this.oneTapSignInLauncher;
                                                IntentSender intentSender = result.getPendingIntent().getIntentSender();
                                                // The result arrives through the
                                                // BridgeActivityCallback registered in onCreate.
                                                launcher.launch(new IntentSenderRequest.Builder(intentSender).build());
                                            }
                                        } catch (IntentSender.SendIntentException e) {
                                            FileLogging.reportException(e, false);
                                            AuthenticationBridge authenticationBridge = AuthenticationBridge.this;
                                            String description = "IntentSender exception. " + e.getLocalizedMessage();
                                            JSONObject error = new JSONObject();
                                            // Launch failures reach the page as
                                            // {"error":{"code":-56,"description":"IntentSender
                                            // exception. ..."}}.
                                            error.put("code", -56);
                                            error.put("description", description);
                                            JSONObject response = new JSONObject();
                                            response.put("error", error);
                                            authenticationBridge.emit("completeAuthenticationWithOneTap", response.toString(), null);
                                        }
                                        return Unit.INSTANCE;
                                    } catch (Throwable throwable) {
                                        // JSONException from the puts above escapes as an
                                        // unchecked throw, because Function1.invoke declares no
                                        // checked exceptions.
                                        throw rethrow(throwable);
                                    }
                                }

                                OneTapResultHandler() {
                                    super(1);
                                }

                                // Rethrows checked exceptions without declaring them
                                private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                                    throw (T) thrown;
                                }
                            }
                            OneTapResultHandler resultHandler = new OneTapResultHandler();
                            // Activity-scoped listeners are removed by Play services when that
                            // activity stops, so a result arriving after that is dropped.
                            task.addOnSuccessListener(activity, resultHandler::invoke);
                            task.addOnFailureListener(activity, new TaskFailureListener(this, 16));
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the token, userId, saved context and declined permissions, for example
     * {"facebookToken":"...","userId":"...","declinedPermissions":[]}.
     */
    public final void completeFacebookLogin(AccessToken token) {
        try {
            JSONObject json = new JSONObject();
            json.put("facebookToken", token.token);
            json.put("userId", token.userId);
            // With a null context, org.json drops the key instead of writing a null.
            json.put("context", this.facebookContext);
            json.put("declinedPermissions", new JSONArray(token.declinedPermissions));
            // Cleared before emitting so the next login starts without this context.
            this.facebookContext = null;
            emit("completeAuthenticationWithFacebook", json.toString(), null);
        } catch (Throwable throwable) {
            // Any JSONException leaves as an unchecked throw.
            throw rethrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
