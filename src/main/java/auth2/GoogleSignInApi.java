/*
 * Declares the sign-in Api handle and its options type. The static block registers a new ClientKey
 * with a GoogleSignInClientBuilder under the name Auth.GOOGLE_SIGN_IN_API, so clients for this Api
 * are built from GoogleSignInOptions. GoogleSignInApiOptions holds a force-code flag and a server
 * client id copied from a Builder, with equality and hashing based on those values.
 */
package auth2;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

import d7.l_2;

import java.util.Arrays;

public final class GoogleSignInApi {
    public static final Api<GoogleSignInOptions> API;

    @Deprecated
    public final static class GoogleSignInApiOptions implements Api.ApiOptions {
        public static final GoogleSignInApiOptions DEFAULT_OPTIONS;
        public final boolean forceCodeFlag;
        public final String serverClientId;

        static {
            Builder builder = new Builder();
            // Built from a fresh Builder, so the default options have the flag false and a null
            // server client id.
            DEFAULT_OPTIONS = new GoogleSignInApiOptions(builder);
        }

        @Deprecated
        public final static class Builder {
            public Builder() {
            }

            public Builder(GoogleSignInApiOptions options) {
                GoogleSignInApiOptions defaultOptions = GoogleSignInApiOptions.DEFAULT_OPTIONS;
                // options.getClass() throws NullPointerException on a null argument before any
                // field is read.
                options.getClass();
                this.flag = options.forceCodeFlag;
                this.text = options.serverClientId;
            }

            /**
             * The flag is boxed and defaults to false; the options constructor unboxes it, so a
             * null flag would throw there.
             */
            public Boolean flag = Boolean.FALSE;

            public String text;
        }

        @Override
        public final boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof GoogleSignInApiOptions)) {
                return false;
            }
            GoogleSignInApiOptions googleSignInApiOptions = (GoogleSignInApiOptions) obj;
            googleSignInApiOptions.getClass();
            // The first check compares two nulls, matching the constant null slot in hashCode;
            // equality then rests on the flag and on l_2.a applied to the two server client ids.
            return l_2.a(null, null) && this.forceCodeFlag == googleSignInApiOptions.forceCodeFlag && l_2.a(this.serverClientId, googleSignInApiOptions.serverClientId);
        }

        @Override
        public final int hashCode() {
            // Hashes the fields equals compares plus a constant null slot, so equal options give
            // equal hashes.
            return Arrays.hashCode(new Object[]{null, Boolean.valueOf(this.forceCodeFlag), this.serverClientId});
        }

        public GoogleSignInApiOptions(Builder builder) {
            this.forceCodeFlag = builder.flag;
            this.serverClientId = builder.text;
        }
    }

    static {
        Api.ClientKey clientKey = new Api.ClientKey();
        AuthClientBuilder authClientBuilder = new AuthClientBuilder();
        GoogleSignInClientBuilder mGoogleSignInClientBuilder = new GoogleSignInClientBuilder();

        // Reading ProxyApi.API here makes ProxyApi's static initializer run first.
        Api<NoOptions> proxyApi = ProxyApi.API;

        API = new Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API", mGoogleSignInClientBuilder, clientKey);
    }
}
