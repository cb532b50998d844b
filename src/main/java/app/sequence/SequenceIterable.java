/*
 * Adapts a Sequence to Iterable so it can be used in for-each loops; each iterator() call
 * delegates to the source sequence.
 */
package app.sequence;

import java.util.Iterator;

import kotlin.sequences.Sequence;


import kotlin.jvm.internal.markers.KMappedMarker;

public final class SequenceIterable implements Iterable<Object>, KMappedMarker {
    public final Sequence source;

    public SequenceIterable(Sequence textSequence) {
        this.source = textSequence;
    }

    @Override
    public final Iterator<Object> iterator() {
        return this.source.iterator();
    }
}
