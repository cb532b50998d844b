/*
 * When the class loads, defines four boolean flags, each defaulting to true, under the shared base
 * URI. isEnabled reports only the clear-global-params-on-uninstall flag, and reset does nothing.
 */
package protobuf;

import android.net.Uri;

public final class GlobalParamsFlags implements GlobalFlagsSource {
    public static final Flag flag;

    static {
        Uri uriForFile = FlagUris.baseUri();
        FlagFactory flagFactory = new FlagFactory(uriForFile, true, true);
        flagFactory.define("measurement.client.global_params", true);
        flagFactory.define("measurement.service.global_params_in_payload", true);
        flag = flagFactory.define("measurement.service.clear_global_params_on_uninstall", true);
        flagFactory.define("measurement.service.global_params", true);
    }

    @Override
    public final void reset() {
    }

    @Override
    public final boolean isEnabled() {
        return ((Boolean) flag.get()).booleanValue();
    }
}
