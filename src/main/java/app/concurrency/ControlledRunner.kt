package app.concurrency

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.yield
import java.util.concurrent.atomic.AtomicReference

/**
 * Runs a block so that only the latest call stays active: a block still running
 * from an earlier call is cancelled first.
 */
public class ControlledRunner<T> {
    private val slot = AtomicReference<Deferred<T>?>()

    suspend fun cancelPreviousThenRun(block: suspend () -> T): T {
        val old = slot.get()
        old?.cancel()                           // cancel previous
        old?.join()                             // wait until it’s dead

        return coroutineScope {
            val deferred = async {            // run new task
                block()
            }
            // Clears the slot only if it still holds this task, so a finished task never removes a
            // newer caller's task.
            deferred.invokeOnCompletion {
                slot.compareAndSet(deferred, null)
            }
            do {
                // Claims only an empty slot. If another call won the race, its task is cancelled
                // and the claim is retried.
                val placed = slot.compareAndSet(null, deferred)
                if (!placed) {
                    // another task holds the slot: cancel it and try again
                    slot.get()?.run { cancel(); join() }
                    yield()
                }

            } while (!placed)
            deferred.await()
        }
    }
}
