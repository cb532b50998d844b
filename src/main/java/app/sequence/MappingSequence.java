package app.sequence;

import java.util.Iterator;

import app.sequence.d_2;

import app.text.b_2;
import app.text.m_2;

import yd.a_2;

/**
 * Applies transform lazily as each upstream element is read. Nothing is cached, so a second pass
 * calls transform again.
 */
public final class MappingSequence<T, R> implements d_2<R> {
    public final d_2<T> upstream;
    public final wd.l_2<T, R> transform;

    public MappingSequence(b_2 textSequence, m_2 transform) {
        this.upstream = (d_2<T>) textSequence;
        this.transform = (wd.l_2<T, R>) transform;
    }

    @Override
    public final Iterator<R> iterator() {
        return new MappingIterator();
    }

    public final class MappingIterator implements Iterator<R>, a_2 {
        public final Iterator<T> iterator;

        public MappingIterator() {
            this.iterator = MappingSequence.this.upstream.iterator();
        }

        @Override // java.util.Iterator
        public final boolean hasNext() {
            return this.iterator.hasNext();
        }

        @Override // java.util.Iterator
        public final R next() {
            // Reads exactly one upstream element per call. Exhaustion and transform exceptions
            // propagate unchanged.
            return (R) MappingSequence.this.transform.invoke(this.iterator.next());
        }

        @Override // java.util.Iterator
        public final void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
