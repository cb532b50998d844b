/*
 * When the class loads, defines one boolean flag, defaulting to false, under the shared base URI.
 * isEnabled returns its current value, and reset does nothing.
 */
package protobuf;

import android.net.Uri;

public final class IntegrationFlags implements IntegrationFlagsSource {
    public static final Flag flag;

    static {
        Uri uri = FlagUris.baseUri();
        FlagFactory flagFactory = new FlagFactory(uri, false, true);
        flag = flagFactory.define("measurement.integration.disable_firebase_instance_id", false);
    }

    @Override
    public final void reset() {
    }

    @Override
    public final boolean isEnabled() {
        return ((Boolean) flag.get()).booleanValue();
    }
}
