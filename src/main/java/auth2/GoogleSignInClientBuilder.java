/*
 * Client builder registered in GoogleSignInApi.API: it casts the given options to
 * GoogleSignInOptions and hands them, with the context, looper, settings and both connection
 * listeners, to the g_2 constructor.
 */
package auth2;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

import x6.g_2;

public final class GoogleSignInClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client b(Context context, Looper looper, d7.c_2 settings, Api.ApiOptions apiOptions,
            com.google.android.gms.common.api.c_2.a_2 connectionCallbacks,
            com.google.android.gms.common.api.c_2.b_2 connectionFailedListener) {
        // Options of any other type fail this cast with ClassCastException.
        GoogleSignInOptions googleSignInOptions = (GoogleSignInOptions) apiOptions;
        return new g_2(context, looper, settings, googleSignInOptions, connectionCallbacks, connectionFailedListener);
    }
}
