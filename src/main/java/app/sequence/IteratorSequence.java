package app.sequence;

import java.util.Iterator;

import app.sequence.d_2;

public final class IteratorSequence implements d_2<Object> {
    public final Iterator iterator;

    public IteratorSequence(Iterator it) {
        this.iterator = it;
    }

    @Override
    public final Iterator<Object> iterator() {
        return this.iterator;
    }
}
