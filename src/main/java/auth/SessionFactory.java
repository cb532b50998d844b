package auth;

import com.facebook.CallbackManager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * This is a stateless singleton. invoke builds a new CallbackManager on every call.
 */
public final class SessionFactory extends Lambda implements Function0 {
    public static final SessionFactory INSTANCE = new SessionFactory();

    public SessionFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return CallbackManager.Factory.create();
    }
}
