package app.coroutine

import android.util.Log
import app.messaging.ApiError
import app.fentetec.notify.RequestRunnable
import app.fentetec.notify.SdkChecks
import app.fentetec.notify.StateHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay

/**
 * This launches a RequestRunnable in a coroutine and backs off exponentially on failed requests to
 * prevent the app from repeatedly querying the API.
 *
 * @param task          The RequestRunnable to run.
 * @param onSuccess     Optional callback to receive the result of a successful request.
 * @param onError       Optional callback for a failed request.
 */
class BackoffRunnableCoroutine(
    private val task: RequestRunnable<Any?>,
    private val onSuccess: ResultCallback<Any?>? = null,
    private val onError: ErrorCallback? = null) {

    /**
     * This method continuously retries sending the request until it either succeeds or the
     * nextWaitMillis() method returns -1.
     */
    suspend fun run() {
        if (SdkChecks.debugEnabled) {
            Log.d("ExampleSdk", "Running Coroutine: ${currentCoroutineContext()[CoroutineName]}   " +
                    "Runnable: ${task::class.simpleName}")
        }

        //run the first request
        var result = StateHandler.StateHandlerAccess.getInstance()
            .submit(task)
        // The first attempt runs without delay, and every attempt is delivered, so callbacks can
        // fire once per failed retry.
        deliver(result)

        do {
            val nextWaitTime = nextWaitMillis()

            //the runnable is too old to be retried
            if(nextWaitTime == -1L) {
                // Age is checked before success, but both end the loop.
                break
            } else {
                //a successful request is not retried
                if (result.isSuccess) {
                    break
                }
                //wait the specified time
                delay(nextWaitTime)
                //submit request again
                result = StateHandler.StateHandlerAccess.getInstance()
                    .submit(task)
                deliver(result)
            }

        } while (true)
    }

    /**
     * Delivers the result to the callback, if any.
     *
     * @param result The result to deliver.
     */
    private suspend fun deliver(result: Result<Any?>) {
        result.exceptionOrNull()?.run {
            onError?.onError(this as ApiError)
            return
        }
        onSuccess?.onResult(result.getOrNull())
    }

    /**
     * Picks a random wait time around the RequestRunnable's current retry delay and increases
     * that delay for the following attempt.  If the runnable is older than two minutes, -1 is
     * returned.  This returns the wait time in milliseconds.
     *
     * @return      The amount of time to wait next, or -1 if the runnable is old.
     */
    private fun nextWaitMillis(): Long {
        // Nanoseconds are divided down to milliseconds; the limit is 120000 ms.
        if ((System.nanoTime() - task.createdNanos) / 1000000 > 2 * 60 * 1000) {
            return -1L
        }

        //get a random value within half the retry delay on either side
        val random = Math.random()
        val current = task.retryDelay.toDouble()
        val offset = 0.5 * current
        val lower = current - offset
        val upper = offset + current
        // With retryDelay 1000: lower 500, upper 1500, result in 500..1500 after truncation.
        val waitTime = ((upper - lower + 1) * random + lower).toInt()

        //check if the next wait time is at the maximum
        task.retryDelay = if (current >= 40000.0) {
            60000    //set to the maximum
        } else {
            (current * 1.5).toInt()
        }

        return waitTime.toLong()
    }
}
