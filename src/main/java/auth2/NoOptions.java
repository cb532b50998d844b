/*
 * Options type with no fields, used by ProxyApi: equals treats any two NoOptions objects as equal.
 */
package auth2;

import android.os.Bundle;

import com.google.android.gms.common.api.Api;

import java.util.Arrays;

public final class NoOptions implements Api.ApiOptions {

    static {
        new Bundle();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof NoOptions)) {
            return false;
        }
        ((NoOptions) obj).getClass();
        return true;
    }

    public NoOptions() {
        throw null;
    }

    @Override
    public final int hashCode() {
        // Hashes a single null slot, so every instance gets the same hash, which matches equals.
        return Arrays.hashCode(new Object[]{null});
    }
}
