package auth;

import d7.n_2;

import xd.m_2;

public final class GoogleAuthOptionsFactory extends m_2 implements wd.a_2 {
    public static final GoogleAuthOptionsFactory INSTANCE = new GoogleAuthOptionsFactory();

    public GoogleAuthOptionsFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        v6.a_2.d_2 passwordOptions = new v6.a_2.d_2(false);
        new v6.a_2.a_3(false, null, null, true, null, null, false);
        v6.a_2.c_2 passkeysOptions = new v6.a_2.c_2(null, false, null);
        v6.a_2.b_2 passkeyJsonOptions = new v6.a_2.b_2(false, null);
        n_2.e("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com");
        // A new options object is built per call. Only the second argument passes true with the
        // web client ID; every other options object gets false flags and nulls.
        return new v6.a_2(passwordOptions, new v6.a_2.a_3(true, "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com", null, false, null, null, false), null, false, 0, passkeysOptions, passkeyJsonOptions);
    }
}
