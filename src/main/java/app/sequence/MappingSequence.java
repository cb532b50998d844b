/*
 * Lazy map over another sequence. Each iterator() call opens a new upstream iterator, and next
 * applies transform to an element only when it is pulled. Removal is refused.
 */
package app.sequence;

import java.util.Iterator;

import kotlin.sequences.Sequence;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class MappingSequence<T, R> implements Sequence<R> {
    public final Sequence<T> upstream;
    public final Function1<T, R> transform;

    public MappingSequence(Sequence textSequence, Function1 transform) {
        this.upstream = (Sequence<T>) textSequence;
        this.transform = (Function1<T, R>) transform;
    }

    @Override
    public final Iterator<R> iterator() {
        return new MappingIterator();
    }

    public final class MappingIterator implements Iterator<R>, KMappedMarker {
        public final Iterator<T> iterator;

        public MappingIterator() {
            // The upstream iterator is opened when the mapping iterator is created, so each
            // mapping iterator gets its own.
            this.iterator = MappingSequence.this.upstream.iterator();
        }

        @Override // java.util.Iterator
        public final boolean hasNext() {
            return this.iterator.hasNext();
        }

        @Override // java.util.Iterator
        public final R next() {
            // transform runs once per next call; hasNext never invokes it.
            return (R) MappingSequence.this.transform.invoke(this.iterator.next());
        }

        @Override // java.util.Iterator
        public final void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
