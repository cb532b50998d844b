package auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import app.concurrency.TaskResult;

import g8.v_2;

import x6.m_2;

public final class GoogleSignInContract extends e.a_2 {
    /**
     * The mode from f() picks the intent. Mode 4 returns the plain sign-in intent, 3 sets the
     * APPAUTH action, and any other value sets the NO_IMPL action. Mode 0 throws a
     * NullPointerException through throw null.
     */
    @Override
    public final Intent createIntent(Context context, Object input) {
        w6.a_2 client = (w6.a_2) input;
        Context appContext;
        Intent intent;
        appContext = client.a;
        int mode = client.f();
        if (mode == 0) {
            throw null;
        }
        switch (mode) {
            case 4:
                return m_2.a(appContext, client.d);
            case 3:
                GoogleSignInOptions googleSignInOptions = client.d;
                m_2.a.a("getFallbackSignInIntent()");
                Intent fallbackIntent = m_2.a(appContext, googleSignInOptions);
                fallbackIntent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
                intent = fallbackIntent;
                break;
            default:
                GoogleSignInOptions defaultOptions = client.d;
                m_2.a.a("getNoImplementationSignInIntent()");
                Intent noImplIntent = m_2.a(appContext, defaultOptions);
                noImplIntent.setAction("com.google.android.gms.auth.NO_IMPL");
                intent = noImplIntent;
                break;
        }
        return intent;
    }

    /**
     * resultCode is ignored, so success or failure is read only from the intent. An ApiException
     * from task.j is returned as a Failure instead of propagating.
     */
    @Override
    public final Object parseResult(int resultCode, Intent intent) {
        try {
            v_2 task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            return new TaskResult.Success<>(task.j(ApiException.class));
        } catch (ApiException e) {
            return new TaskResult.Failure<>(e);
        }
    }
}
