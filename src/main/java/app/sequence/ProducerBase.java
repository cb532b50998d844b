package app.sequence;

import ge.o_2;

import od.d_2;

/**
 * Base for producers. Subclasses implement emit, which receives the collector and continuation
 * arguments.
 */
public abstract class ProducerBase<T> {
    public abstract void emit(o_2 collector, d_2 continuation);
}
