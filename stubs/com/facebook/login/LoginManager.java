/*
 * STAND-IN for Facebook login (the Facebook SDK and its login service can't be had here): the
 * called members of LoginManager, and LoginActivity, a plain login screen standing in for the
 * Facebook one. The user types the account to log in as; "Log in" grants the permissions the page
 * asked for with a new random token, an empty account fails with an error, the back key cancels.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

public final class LoginManager {
    public static final Companion Companion = new Companion();
    private static final LoginManager instance = new LoginManager();
    private static final int REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();

    public static final class Companion {
        public LoginManager getInstance() {
            return instance;
        }
    }

    public void logInWithReadPermissions(Fragment fragment, CallbackManager callbackManager, Collection<String> permissions) {
        ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = fragment.requireActivity().getActivityResultRegistry().register("facebook-login",
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher[0].unregister();
                    callbackManager.onActivityResult(REQUEST_CODE, result.getResultCode(), result.getData());
                });
        // This opens the local LoginActivity rather than the Facebook login dialog or app, so no
        // Facebook account or password is ever checked.
        launcher[0].launch(new Intent(fragment.requireContext(), LoginActivity.class).putStringArrayListExtra("permissions", new ArrayList<>(permissions)));
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).callbacks.put(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else {
                // Every permission the page asked for counts as granted and the declined set is
                // always empty, unlike Facebook, where the user may refuse some and they are
                // reported as declined.
                AccessToken token = new AccessToken(data.getStringExtra("token"), data.getStringExtra("userId"),
                        data.getStringArrayListExtra("permissions"), Collections.emptyList(), new Date(data.getLongExtra("expires", 0)));
                AccessToken.Companion.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
            return true;
        });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        ((CallbackManagerImpl) callbackManager).callbacks.remove(REQUEST_CODE);
    }

    /** The login screen: an account field and "Log in"; back cancels. */
    public static final class LoginActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            EditText account = new EditText(this);
            account.setHint("Facebook account");
            Button logIn = new Button(this);
            logIn.setText("Log in");
            logIn.setOnClickListener(v -> {
                String userId = account.getText().toString().trim();
                Intent data = new Intent();
                if (userId.isEmpty()) {
                    data.putExtra("error", "No account was entered");
                } else {
                    // The token is a random UUID that Facebook never issued. The expiry is a fixed
                    // sixty days from now: 60 × 24 × 3600 × 1000 = 5,184,000,000 ms.
                    data.putExtra("userId", userId).putExtra("token", UUID.randomUUID().toString())
                            .putExtra("permissions", getIntent().getStringArrayListExtra("permissions"))
                            .putExtra("expires", System.currentTimeMillis() + 60L * 24 * 3600 * 1000);
                }
                setResult(RESULT_OK, data);
                finish();
            });
            layout.addView(account);
            layout.addView(logIn);
            setContentView(layout);
        }
    }
}
