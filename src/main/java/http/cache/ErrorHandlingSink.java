package http.cache;

import java.io.IOException;

import jf.k_2;
import jf.z;

import kd.n_2;

import wd.l_2;

/**
 * The first IOException from the delegate marks this sink closed and goes to onError, so onError
 * runs at most once. Nothing is rethrown.
 */
public final class ErrorHandlingSink extends k_2 {
    public boolean closed;
    public final l_2<IOException, n_2> onError;

    public ErrorHandlingSink(z delegate, l_2<? super IOException, n_2> onError) {
        super(delegate);
        this.onError = (l_2<IOException, n_2>) onError;
    }

    @Override // jf.k_2, jf.z
    public final void e0(jf.f source, long byteCount) {
        if (this.closed) {
            // After a failure, writes still consume byteCount bytes from the source, but nothing
            // reaches the delegate.
            source.skip(byteCount);
            return;
        }
        try {
            // Lets the IOException from the Kotlin supertype be caught below
            if (false) {
                throw (IOException) null;
            }
            super.e0(source, byteCount);
        } catch (IOException e) {
            this.closed = true;
            this.onError.invoke(e);
        }
    }

    @Override // jf.k_2, jf.z, java.io.Flushable
    public final void flush() {
        // After a failure, flush never reaches the delegate.
        if (this.closed) {
            return;
        }
        try {
            if (false) {
                throw (IOException) null;
            }
            super.flush();
        } catch (IOException e) {
            this.closed = true;
            this.onError.invoke(e);
        }
    }

    @Override // jf.k_2, jf.z, java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        // After a failure, close still reaches the delegate, but its error is not reported again.
        boolean hadError = this.closed;
        try {
            if (false) {
                throw (IOException) null;
            }
            super.close();
        } catch (IOException e) {
            if (!hadError) {
                this.closed = true;
                this.onError.invoke(e);
            }
        }
    }
}
