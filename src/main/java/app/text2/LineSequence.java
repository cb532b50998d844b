/*
 * Exposes a BufferedReader as a lazy Kotlin sequence of lines. Each iterator reads ahead at most
 * one line in hasNext and hands it out in next. Every iterator shares the one reader, so a line
 * taken by one iterator is gone for the others.
 */
package app.text2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.sequences.Sequence;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class LineSequence implements Sequence<String> {
    public final BufferedReader reader;

    public LineSequence(BufferedReader bufferedReader) {
        this.reader = bufferedReader;
    }

    @Override
    public final Iterator<String> iterator() {
        final class LineIterator implements Iterator<String>, KMappedMarker {
            /**
             * Holds the line that hasNext read ahead but next has not yet returned; null means
             * nothing is buffered.
             */
            public String nextValue;
            /**
             * Set at end of stream, so readLine is not called again once it has returned null.
             */
            public boolean done;

            @Override // java.util.Iterator
            public final boolean hasNext() {
                try {
                    // Reads only when nothing is buffered, so repeated hasNext calls do not skip
                    // lines.
                    if (this.nextValue == null && !this.done && (this.nextValue = reader.readLine()) == null) {
                        this.done = true;
                    }
                    return this.nextValue != null;
                } catch (IOException e) {
                    // The IOException escapes unwrapped even though hasNext declares no checked
                    // exceptions.
                    throw rethrow(e);
                }
            }

            @Override // java.util.Iterator
            public final String next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                String str = this.nextValue;
                // Clearing the buffer makes the following hasNext read a fresh line.
                this.nextValue = null;
                Intrinsics.checkNotNull(str);
                return str;
            }

            @Override // java.util.Iterator
            public final void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }

            // Rethrows a checked exception without declaring it
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
        return new LineIterator();
    }
}
