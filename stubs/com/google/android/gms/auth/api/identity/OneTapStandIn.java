/*
 * STAND-IN for Google One Tap sign-in (the Google Play services sign-in service can't be had
 * here): a SignInClient that answers from the Google accounts on the device (AccountManager).
 * beginSignIn fails when there is none; otherwise its PendingIntent opens AccountSheet, a plain
 * account chooser standing in for the One Tap sheet: picking an account signs in as it, the back
 * key cancels. It issues no ID token (it can't sign one). It sits in the library's package to
 * build SignInCredential.
 */
package com.google.android.gms.auth.api.identity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class OneTapStandIn implements SignInClient {
    private final Context context;

    public OneTapStandIn(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
        if (AccountManager.get(context).getAccountsByType("com.google").length == 0) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "Cannot find a matching credential.")));
        }
        Intent sheet = new Intent(context, AccountSheet.class);
        return Tasks.forResult(new BeginSignInResult(PendingIntent.getActivity(context, 0, sheet, PendingIntent.FLAG_IMMUTABLE)));
    }

    @Override
    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        String id = data != null ? data.getStringExtra("id") : null;
        if (id == null) {
            throw new ApiException(new Status(CommonStatusCodes.CANCELED, "The sign-in was canceled."));
        }
        return new SignInCredential(id, null, null, null, null, null, null, null, null);
    }

    @Override
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }

    /** The One Tap sheet: one button per Google account on the device; back cancels. */
    public static final class AccountSheet extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            for (Account account : AccountManager.get(this).getAccountsByType("com.google")) {
                Button button = new Button(this);
                button.setText(account.name);
                button.setOnClickListener(v -> {
                    setResult(RESULT_OK, new Intent().putExtra("id", account.name));
                    finish();
                });
                layout.addView(button);
            }
            setContentView(layout);
        }
    }

    // Not called by the app.
    @Override
    public Task<PendingIntent> getPhoneNumberHintIntent(GetPhoneNumberHintIntentRequest request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<PendingIntent> getSignInIntent(GetSignInIntentRequest request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getPhoneNumberFromIntent(Intent data) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ApiKey<zbu> getApiKey() {
        throw new UnsupportedOperationException();
    }
}
