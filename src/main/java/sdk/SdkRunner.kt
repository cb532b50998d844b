package sdk

import app.coroutine.ErrorCallback
import app.coroutine.LaunchRunnableCoroutine
import app.coroutine.ResultCallback
import app.fentetec.notify.Device
import app.fentetec.notify.RequestRunnable
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object SdkRunner {
    /** Keeps the user id on the current device, so the next full device update sends it too. */
    @JvmStatic
    fun setUserId(userId: String) {
        Device.instance.get()?.userId?.set(userId)
    }

    /** Runs one SDK request in scope, in a coroutine named name, and hands its result to the callbacks. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun runRequest(scope: CoroutineScope, name: String, runnable: RequestRunnable<*>,
                   onSuccess: ResultCallback<*>?, onError: ErrorCallback?): Job =
        scope.launch(CoroutineName(name)) {
            LaunchRunnableCoroutine(runnable as RequestRunnable<Any?>, 0, onSuccess as ResultCallback<Any?>?, onError).run()
        }
}
