package app.sequence;

import java.util.Iterator;

import app.sequence.d_2;

import app.text.b_2;

import yd.a_2;

/**
 * Adapts a sequence to Iterable. Each iterator call delegates to source.
 */
public final class SequenceIterable implements Iterable<Object>, a_2 {
    public final d_2 source;

    public SequenceIterable(b_2 textSequence) {
        this.source = textSequence;
    }

    @Override
    public final Iterator<Object> iterator() {
        return this.source.iterator();
    }
}
