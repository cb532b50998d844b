/*
 * Abstract producer whose subclasses emit values to a flow collector under a coroutine
 * continuation.
 */
package app.sequence;

import kotlinx.coroutines.flow.FlowCollector;

import kotlin.coroutines.Continuation;

public abstract class ProducerBase<T> {
    public abstract void emit(FlowCollector collector, Continuation continuation);
}
