/*
 * Drains gate, finishing each received request before taking the next.
 */
package app.fentetec.notify

internal class SdkChannelSubscriber(private val handler: StateHandler) {
    suspend fun subscribe() {
        for (deferred in handler.gate) {
            deferred.join()
        }
    }
}
