package auth;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class GoogleAuthOptionsFactory extends Lambda implements Function0 {
    public static final GoogleAuthOptionsFactory INSTANCE = new GoogleAuthOptionsFactory();

    public GoogleAuthOptionsFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        // A new request is built per call. Only the Google ID token option is supported, with the
        // web client ID, and it is not filtered to authorized accounts (sign-up).
        return BeginSignInRequest.builder()
                .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder().setSupported(false).build())
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder().setSupported(true)
                        .setServerClientId("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com").setFilterByAuthorizedAccounts(false).build())
                .setAutoSelectEnabled(false)
                .build();
    }
}
