/*
 * Client builder that casts the options it receives to GoogleSignInApiOptions and passes them,
 * with the context, looper, settings and both connection listeners, to the l_2 constructor.
 */
package auth2;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;

import q7.l_2;

public final class AuthClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client b(Context context, Looper looper, d7.c_2 settings, Api.ApiOptions apiOptions,
            com.google.android.gms.common.api.c_2.a_2 connectionCallbacks,
            com.google.android.gms.common.api.c_2.b_2 connectionFailedListener) {
        // The options must be GoogleSignInApiOptions; any other ApiOptions type fails this cast
        // with ClassCastException.
        GoogleSignInApi.GoogleSignInApiOptions options = (GoogleSignInApi.GoogleSignInApiOptions) apiOptions;
        return new l_2(context, looper, settings, options, connectionCallbacks, connectionFailedListener);
    }
}
