/*
 * Covers AuthenticationBridge's Google, One Tap and Facebook sign-ins and setUser. Each starts
 * with a page call carrying a JSON request and ends when a result is fed back to the activity. The
 * bridge is registered on the activity's ActivityResultRegistry and made ready through
 * BridgePage.add, so completion events reach the web view at once. Results arrive three ways:
 * page.result with a built Intent, a screen run by page.answer, or a direct dispatch to the
 * registry for the One Tap sheet. The current Facebook token is cleared first, so no earlier login
 * carries over.
 */
package com.wellazo.webwrapper.bridges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.identity.OneTapStandIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;
import com.wellazo.webwrapper.bridges.authentication.AuthenticationBridge;

import app.concurrency.AppPreferences;
import identity.UserIdentity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** SaAuthentication: each sign-in the page asks for, answered by the service's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private BridgePage page;
    private AuthenticationBridge bridge;

    @Before
    public void setUp() throws Exception {
        AccessToken.Companion.setCurrentAccessToken(null);
        page = new BridgePage();
        bridge = page.add(new AuthenticationBridge(page.activity.getActivityResultRegistry(), page, page.id));
    }

    private void assertEmitted(String event, String... parts) {
        String emitted = page.lastEmitted();
        assertTrue(emitted, emitted.startsWith("__WRAPPER_EMIT__('SaAuthentication', '" + event + "'"));
        for (String part : parts) {
            assertTrue(emitted, emitted.contains(part));
        }
    }

    /** Play services answers the sign-in intent (nothing runs it here) with this status and account. */
    private void googleAnswers(Status status, GoogleSignInAccount account) {
        // The request's context object is expected back unchanged in the completion event.
        bridge.authenticateWithGoogle("{\"context\":{\"from\":\"menu\"}}");
        page.result(page.started(), status.isSuccess() ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", status).putExtra("googleSignInAccount", account));
    }

    @Test
    public void googleSignInGivesThePageTheAccount() throws Exception {
        googleAnswers(Status.RESULT_SUCCESS, GoogleSignInAccount.fromAccount(new Account("ann@example.com", "com.google")));
        assertEmitted("completeAuthenticationWithGoogle", "\"email\":\"ann@example.com\"", "\"context\":{\"from\":\"menu\"}");
    }

    @Test
    public void cancelledAndFailedGoogleSignInGiveTheirCodes() throws Exception {
        // The code the page gets follows the status: a cancelled sign-in gives 12501, a failed one
        // 12500.
        googleAnswers(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED), null);
        assertEmitted("completeAuthenticationWithGoogle", "\"code\":12501");
        googleAnswers(new Status(GoogleSignInStatusCodes.SIGN_IN_FAILED), null);
        assertEmitted("completeAuthenticationWithGoogle", "\"code\":12500");
    }

    @Test
    public void oneTapSignsInWithTheAccountPickedOnTheSheet() throws Exception {
        // One Tap offers only accounts on the device; adding a com.google account through
        // AccountManager's shadow gives the sheet one to show.
        shadowOf(AccountManager.get(page.activity)).addAccount(new Account("ann@example.com", "com.google"));
        bridge.signInWithOneTap("{\"context\":{\"from\":\"banner\"}}");
        BridgePage.idle();
        // The sheet is started through an intent sender, so its request code is read from the last
        // IntentSenderRequest and used to dispatch the sheet's result straight to the registry.
        ShadowActivity.IntentSenderRequest sheetRequest = shadowOf(page.activity).getLastIntentSenderRequest();
        OneTapStandIn.AccountSheet sheet = Robolectric.buildActivity(OneTapStandIn.AccountSheet.class).setup().get();
        ((ViewGroup) BridgePage.content(sheet)).getChildAt(0).performClick();
        page.activity.getActivityResultRegistry().dispatchResult(sheetRequest.requestCode, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        assertEmitted("completeAuthenticationWithOneTap", "\"userId\":\"ann@example.com\"", "\"context\":{\"from\":\"banner\"}");
    }

    @Test
    public void oneTapWithNoAccountOnTheDeviceFails() throws Exception {
        // With no account on the device, sign-up ends at once with code 16 and no sheet is shown.
        bridge.signUpWithOneTap(null);
        assertEmitted("completeAuthenticationWithOneTap", "\"code\":16");
    }

    private void facebookLogin(String account, boolean goBack) throws Exception {
        bridge.authenticateWithFacebook("{\"readPermissions\":[\"email\"],\"context\":{\"from\":\"menu\"}}");
        page.answer(LoginManager.LoginActivity.class, login -> {
            // The form's first child is the account field and its second the submit control;
            // goBack finishes the screen instead of submitting.
            ViewGroup form = (ViewGroup) BridgePage.content(login);
            ((EditText) form.getChildAt(0)).setText(account);
            if (goBack) {
                login.finish();
            } else {
                form.getChildAt(1).performClick();
            }
        });
    }

    @Test
    public void facebookLoginGivesThePageTheToken() throws Exception {
        facebookLogin("ann", false);
        assertEmitted("completeAuthenticationWithFacebook", "\"userId\":\"ann\"", "\"facebookToken\":\"", "\"context\":{\"from\":\"menu\"}");
    }

    @Test
    public void cancelledAndFailedFacebookLoginGiveTheirCodes() throws Exception {
        facebookLogin("ann", true);
        assertEmitted("completeAuthenticationWithFacebook", "\"code\":20");
        // Going back gives code 20; submitting an empty account name gives code 21.
        facebookLogin("", false);
        assertEmitted("completeAuthenticationWithFacebook", "\"code\":21");
    }

    @Test
    public void setUserStoresTheIdAndHandsItToTheSdk() throws Exception {
        // setUser is expected to store the id both in preferences and on UserIdentity, and to move
        // the sync state past Pending.
        bridge.setUser("{\"userId\":\"u-42\",\"userEmail\":\"ann@example.com\"}");
        assertEquals("u-42", AppPreferences.getPref("userId"));
        assertEquals("u-42", UserIdentity.userId);
        assertNotEquals(UserIdentity.SyncState.Pending.INSTANCE, UserIdentity.userIdState);
    }
}
