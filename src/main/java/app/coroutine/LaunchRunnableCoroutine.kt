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
 * This class launches RequestRunnables in a coroutine.
 *
 * @param delayS        The amount of time to delay the request in seconds.
 * @param task          The RequestRunnable to run.
 * @param onSuccess     Optional callback to receive the result of a successful request.
 * @param onError       Optional callback for a failed request.
 */
class LaunchRunnableCoroutine(private val task: RequestRunnable<Any?>,
                              private val delayS: Long,
                              private val onSuccess: ResultCallback<Any?>? = null,
                              private val onError: ErrorCallback? = null) {

    public suspend fun run() {
        if (SdkChecks.debugEnabled) {
            Log.d("ExampleSdk", "Running Coroutine: ${currentCoroutineContext()[CoroutineName]}   " +
                    "Runnable: ${task::class.simpleName}")
        }

        //wait the specified delay
        if (delayS > 0L) {
            // delayS is in seconds and delay() takes milliseconds, so 3 becomes 3000.
            delay(delayS * 1000)
        }

        //run the request
        val result = StateHandler.StateHandlerAccess.getInstance()
            .submit(task)

        if (SdkChecks.debugEnabled) {
            Log.d("ExampleSdk", "Running Coroutine: ${currentCoroutineContext()[CoroutineName]}   Result: $result")
        }

        result.exceptionOrNull()?.run {
            // A failed result must carry an ApiError; any other exception type fails this cast.
            onError?.onError(this as ApiError)
            // Returning here keeps onSuccess from running after onError.
            return
        }
        // The value is passed on, unwrapped from its Result.
        onSuccess?.onResult(result.getOrNull())
    }
}
