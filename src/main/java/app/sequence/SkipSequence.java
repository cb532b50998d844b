/*
 * Sequence that drops the first count elements of a source d_2. Skipping is lazy: the iterator
 * discards elements on its first hasNext or next call, and a source shorter than count yields
 * nothing. Calling a to skip more folds both counts into one SkipSequence over the same source.
 */
package app.sequence;

import java.util.Iterator;

import app.sequence.c_2;
import app.sequence.d_2;

import xd.l_2;

import yd.a_2;

/** Skips the first {@code count} elements of the source sequence. */
public final class SkipSequence<T> implements d_2<T>, c_2<T> {
    public final int count;
    public final d_2<T> source;

    public SkipSequence(d_2<? extends T> sequence, int i) {
        l_2.f(sequence, "sequence");
        this.source = (d_2<T>) sequence;
        this.count = i;
        // A negative count is rejected after the fields are set, so construction throws with the
        // offending value.
        if (i >= 0) {
            return;
        }
        throw new IllegalArgumentException(("count must be non-negative, but was " + i + ".").toString());
    }

    @Override
    public final SkipSequence a(int i) {
        int i2 = this.count + i;
        // Example: count 2 and a(3) give a SkipSequence over the source with count 5. A sum below
        // zero from int overflow instead wraps this sequence with a skip of i.
        return i2 < 0 ? new SkipSequence(this, i) : new SkipSequence(this.source, i2);
    }

    @Override
    public final Iterator<T> iterator() {
        return new SkipIterator(this);
    }

    public final class SkipIterator implements Iterator<T>, a_2 {
        public final Iterator<T> iterator;
        public int remaining;

        public SkipIterator(SkipSequence<T> skipSequence) {
            this.iterator = skipSequence.source.iterator();
            this.remaining = skipSequence.count;
        }

        @Override // java.util.Iterator
        public final boolean hasNext() {
            // hasNext and next both run this loop, so whichever is called first does the skipping;
            // once remaining reaches zero the loop does nothing.
            while (this.remaining > 0 && this.iterator.hasNext()) {
                this.iterator.next();
                this.remaining--;
            }
            return this.iterator.hasNext();
        }

        @Override // java.util.Iterator
        public final T next() {
            while (this.remaining > 0 && this.iterator.hasNext()) {
                this.iterator.next();
                this.remaining--;
            }
            // After skipping, next on an exhausted source throws as the source iterator does.
            return this.iterator.next();
        }

        @Override // java.util.Iterator
        public final void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
