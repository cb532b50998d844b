/*
 * Applies the suspending transform to the first two stored values and emits its result to the
 * collector.
 */
package app.flow

import kotlinx.coroutines.flow.FlowCollector

class ZipCombineCoroutine(
    private val collector: FlowCollector<Any?>,
    private val values: Array<Any?>,
    private val transform: suspend (Any?, Any?) -> Any?
) {

    suspend fun run() {
        // The values array must hold at least two elements; any extra elements are ignored.
        val newVal = transform(values[0], values[1])
        collector.emit(newVal)
    }
}
