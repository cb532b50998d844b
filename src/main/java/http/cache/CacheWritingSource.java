/*
 * Source that copies every chunk it reads into a cache sink while passing the data on. Reaching
 * the end closes the cache sink. A read failure, or a close before the end when xe.c_2.f returns
 * false, calls the editor's a instead. The closed flag lets only one of these finishing steps run.
 */
package http.cache;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jf.b0;
import jf.c0_2;
import jf.h_2;
import jf.i_2;
import jf.u;

import http.cache.c_2;

public final class CacheWritingSource implements b0 {
    public final h_2 cacheSink;
    public boolean closed;
    public final c_2 editor;
    public final i_2 source;

    public CacheWritingSource(i_2 source, we.c_2.d_2 editor, u cacheSink) {
        this.source = source;
        this.editor = editor;
        this.cacheSink = cacheSink;
    }

    @Override // jf.b0, java.io.Closeable, java.lang.AutoCloseable
    public final void close() throws IOException {
        if (!this.closed && !xe.c_2.f(this, TimeUnit.MILLISECONDS)) {
            this.closed = true;
            this.editor.a();
        }
        // The upstream source is closed on every call, whatever happened to the cache side.
        this.source.close();
    }

    @Override // jf.b0
    public final long S(jf.f sink, long byteCount) {
        try {
            long bytesRead;
            try {
                // Lets the IOException from the Kotlin supertype be caught below
                if (false) {
                    throw (IOException) null;
                }
                bytesRead = this.source.S(sink, byteCount);
            } catch (IOException e) {
                if (!this.closed) {
                    this.closed = true;
                    this.editor.a();
                }
                throw e;
            }
            // Upstream reports the end of its data with -1.
            if (bytesRead == -1L) {
                if (!this.closed) {
                    this.closed = true;
                    this.cacheSink.close();
                }
                return -1L;
            }
            // Copies only the bytes just appended to sink, starting at sink.b - bytesRead. For
            // example, with 100 bytes already buffered and 30 read, sink.b is 130 and the copy
            // starts at 100.
            sink.f(this.cacheSink.b(), sink.b - bytesRead, bytesRead);
            this.cacheSink.y();
            return bytesRead;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override // jf.b0
    public final c0_2 timeout() {
        return this.source.timeout();
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
