/*
 * Source wrapper for one cache entry that releases its hold on the entry when closed. The delegate
 * is closed on every call, but the closed flag lets the entry's counter g drop only on the first
 * close.
 */
package http.cache;

import java.io.IOException;

import jf.b0;
import jf.l_2;

import kd.n_2;

import http.cache.e_2;

public final class CacheEntrySink extends l_2 {
    public boolean closed;
    public final e_2.b_2 entry;
    public final b0 rawSource;

    public CacheEntrySink(e_2.b_2 entry, b0 rawSource, b0 delegate) {
        super(delegate);
        this.entry = entry;
        this.rawSource = rawSource;
    }

    @Override // jf.l_2, jf.b0, java.io.Closeable, java.lang.AutoCloseable
    public final void close() throws IOException {
        super.close();
        if (!this.closed) {
            this.closed = true;
            synchronized (this.entry.this$0) {
                e_2.b_2 currentEntry = this.entry;
                // When g reaches zero while e is set, the entry goes to Q on this$0, still under
                // this$0's lock.
                if (--currentEntry.g == 0 && currentEntry.e) {
                    currentEntry.this$0.Q(currentEntry);
                }
                n_2 unit = n_2.a;
            }
        }
    }
}
