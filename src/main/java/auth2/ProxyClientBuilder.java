/*
 * Client builder for ProxyApi: it overrides a, casts the options to NoOptions and passes them,
 * with the context, looper, settings and connection listeners, to the p7.d_2 constructor.
 */
package auth2;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;

public final class ProxyClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client a(Context context, Looper looper, d7.c_2 settings, Api.ApiOptions apiOptions,
            c7.c_2 connectionCallbacks, c7.j_2 connectionFailedListener) {
        NoOptions noOptions = (NoOptions) apiOptions;
        return new p7.d_2(context, looper, settings, noOptions, connectionCallbacks, connectionFailedListener);
    }
}
