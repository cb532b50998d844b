/*
 * Scheduled maintenance step that does all its work while holding the lock on the cache object. It
 * runs T and, when o reports true, J. Each kind of failure is recorded in its own flag instead of
 * being thrown, and every path returns -1.
 */
package http.cache;

import java.io.IOException;

import http.cache.e_2;

import ze.a_2;

public final class CacheCleanupTask extends a_2 {
    public final e_2 cache;

    public CacheCleanupTask(e_2 cache, String cacheName) {
        super(cacheName, true);
        this.cache = cache;
    }

    @Override // ze.a_2
    public final long a() {
        synchronized (this.cache) {
            e_2 diskCache = this.cache;
            // All work is skipped when k is false or l is true.
            if (!diskCache.k || diskCache.l) {
                return -1L;
            }
            try {
                // Lets the IOException from the Kotlin callee be caught below
                if (false) {
                    throw (IOException) null;
                }
                diskCache.T();
            } catch (IOException e) {
                this.cache.m = true;
            }
            try {
                if (this.cache.o()) {
                    this.cache.J();
                    // h is reset only after J completes without error.
                    this.cache.h = 0;
                }
            } catch (IOException e) {
                this.cache.n = true;
                this.cache.f_3 = s9.b_2.q(new jf.e_2());
            }
            return -1L;
        }
    }
}
