package app.coroutine

/** Receives the value of a successful SDK request. */
interface ResultCallback<T> {
    suspend fun onResult(result: T)
}
