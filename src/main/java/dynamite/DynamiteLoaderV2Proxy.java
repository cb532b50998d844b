/*
 * Proxy for the V2 loader descriptor with two calls, using transaction codes 3 and 2. Both are
 * built the same way: wrapper, name, int and fallback wrapper are written in order, a strong
 * binder is read back and converted through l7.a_2.a_3.g1, and the reply is recycled.
 */
package dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class DynamiteLoaderV2Proxy extends s7.a_2
{
    public final l7.a_2 loadModuleWithFallback(final l7.b_2 wrapper, final String s, final int n, final l7.b_2 fallbackWrapper) throws RemoteException {
        final Parcel data = this.k();
        u7.a_2.c(data, wrapper);
        data.writeString(s);
        data.writeInt(n);
        u7.a_2.c(data, fallbackWrapper);
        final Parcel reply = this.a(data, 3);
        final l7.a_2 result = l7.a_2.a_3.g1(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final l7.a_2 loadModuleFromRemote(final l7.b_2 wrapper, final String s, final int n, final l7.b_2 fallbackWrapper) throws RemoteException {
        final Parcel data = this.k();
        u7.a_2.c(data, wrapper);
        data.writeString(s);
        data.writeInt(n);
        u7.a_2.c(data, fallbackWrapper);
        // Same argument layout as loadModuleWithFallback; only the transaction code differs.
        final Parcel reply = this.a(data, 2);
        final l7.a_2 result = l7.a_2.a_3.g1(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public DynamiteLoaderV2Proxy(final IBinder binder) {
        super(binder, "com.google.android.gms.dynamite.IDynamiteLoaderV2", 1);
    }
}
