package auth;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.wellazo.webwrapper.bridges.authentication.AuthenticationBridge;

import container.ContainerViewProvider;

import q7.f;

import v6.l_2;

import xd.m_2;

public final class ClientProvider extends m_2 implements wd.a_2 {
    public final AuthenticationBridge bridge;

    public ClientProvider(AuthenticationBridge authenticationBridge) {
        super(0);
        this.bridge = authenticationBridge;
    }

    /**
     * Returns null when there is no container view provider, no fragment, or the fragment has no
     * context. Otherwise it builds a new f on each call.
     */
    @Override
    public final Object invoke() {
        Context context;
        ContainerViewProvider provider = this.bridge.getCvp();
        if (provider == null) {
            return null;
        }
        Fragment fragment = provider.getFragment();
        if (fragment != null && (context = fragment.getContext()) != null) {
            return new f(context, new l_2());
        }
        return null;
    }
}
