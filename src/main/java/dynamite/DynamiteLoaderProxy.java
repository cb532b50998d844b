/*
 * Proxy offering four module-loading calls over the IBinder and interface descriptor given to the
 * superclass. Each call fills the Parcel from k() with its arguments and passes it to a(data,
 * code) with its own transaction code. It then reads a strong binder from the returned reply,
 * converts it through l7.a_2.a_3.g1 and recycles the reply.
 */
package dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class DynamiteLoaderProxy extends s7.a_2
{
    public final l7.a_2 loadModuleWithFallback(final l7.b_2 wrapper, final String s, final int n, final l7.b_2 fallbackWrapper) throws RemoteException {
        // Arguments go in a fixed order: wrapper, name, int, then fallback wrapper. The receiving
        // side reads them in that order, so reordering these writes breaks the call.
        final Parcel data = this.k();
        u7.a_2.c(data, wrapper);
        data.writeString(s);
        data.writeInt(n);
        u7.a_2.c(data, fallbackWrapper);
        final Parcel reply = this.a(data, 8);
        final l7.a_2 result = l7.a_2.a_3.g1(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final l7.a_2 loadModuleLocal(final l7.b_2 wrapper, final String s, final int n) throws RemoteException {
        final Parcel data = this.k();
        u7.a_2.c(data, wrapper);
        data.writeString(s);
        data.writeInt(n);
        final Parcel reply = this.a(data, 4);
        final l7.a_2 result = l7.a_2.a_3.g1(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final l7.a_2 loadModuleAtVersion(final l7.b_2 wrapper, final String s, final boolean flag, final long n) throws RemoteException {
        final Parcel data = this.k();
        u7.a_2.c(data, wrapper);
        data.writeString(s);
        // The boolean travels as an int, 1 for true and 0 for false, followed by the long.
        data.writeInt((int)(flag ? 1 : 0));
        data.writeLong(n);
        final Parcel reply = this.a(data, 7);
        final l7.a_2 result = l7.a_2.a_3.g1(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final l7.a_2 loadModuleFromRemote(final l7.b_2 wrapper, final String s, final int n) throws RemoteException {
        final Parcel data = this.k();
        u7.a_2.c(data, wrapper);
        data.writeString(s);
        data.writeInt(n);
        final Parcel reply = this.a(data, 2);
        final l7.a_2 result = l7.a_2.a_3.g1(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public DynamiteLoaderProxy(final IBinder binder) {
        super(binder, "com.google.android.gms.dynamite.IDynamiteLoader", 1);
    }
}
