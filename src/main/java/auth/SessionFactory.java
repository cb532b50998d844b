package auth;

import xd.m_2;

/**
 * This is a stateless singleton. invoke builds a new w3.d_2 on every call.
 */
public final class SessionFactory extends m_2 implements wd.a_2 {
    public static final SessionFactory INSTANCE = new SessionFactory();

    public SessionFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new w3.d_2();
    }
}
