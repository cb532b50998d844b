/*
 * Holds the Api handle named Auth.PROXY_API, created once in the static block from a new ClientKey
 * and a ProxyClientBuilder, with NoOptions as its options type.
 */
package auth2;

import com.google.android.gms.common.api.Api;

public final class ProxyApi {
    public static final Api<NoOptions> API;

    static {
        Api.ClientKey clientKey = new Api.ClientKey();
        ProxyClientBuilder proxyClientBuilder = new ProxyClientBuilder();
        API = new Api<>("Auth.PROXY_API", proxyClientBuilder, clientKey);
    }
}
