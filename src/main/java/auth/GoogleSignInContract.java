package auth;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;

import app.concurrency.TaskResult;

public final class GoogleSignInContract extends ActivityResultContract {
    /** The client's sign-in intent (the client picks it by the Play services it finds). */
    @Override
    public final Intent createIntent(Context context, Object input) {
        GoogleSignInClient client = (GoogleSignInClient) input;
        return client.getSignInIntent();
    }

    /**
     * resultCode is ignored, so success or failure is read only from the intent. An ApiException
     * from the task is returned as a Failure instead of propagating.
     */
    @Override
    public final Object parseResult(int resultCode, Intent intent) {
        try {
            return new TaskResult.Success<>(GoogleSignIn.getSignedInAccountFromIntent(intent).getResult(ApiException.class));
        } catch (ApiException e) {
            return new TaskResult.Failure<>(e);
        }
    }
}
