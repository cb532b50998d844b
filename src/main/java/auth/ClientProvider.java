package auth;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.identity.OneTapStandIn;
import com.wellazo.webwrapper.bridges.authentication.AuthenticationBridge;

import app.bridgesupport.BridgeHost;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ClientProvider extends Lambda implements Function0 {
    public final AuthenticationBridge bridge;

    public ClientProvider(AuthenticationBridge authenticationBridge) {
        super(0);
        this.bridge = authenticationBridge;
    }

    /**
     * Returns null when there is no container view provider, no fragment, or the fragment has no
     * context. Otherwise it builds a new One Tap client on each call (the service's stand-in).
     */
    @Override
    public final Object invoke() {
        Context context;
        BridgeHost provider = this.bridge.getCvp();
        if (provider == null) {
            return null;
        }
        Fragment fragment = provider.getFragment();
        if (fragment != null && (context = fragment.getContext()) != null) {
            return new OneTapStandIn(context);
        }
        return null;
    }
}
