package yc

import app.fentetec.entity.CustomEvent
import app.fentetec.notify.StateHandler
import kotlinx.coroutines.CoroutineScope

/** Stores a custom event from the page in custom_events, then has the session tracker post the events. */
class LogCustomEventBlock(private val container: StateHandler, private val event: CustomEvent) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        container.database.database().customEventDao().insertAll(listOf(event))
        container.sessionLogger?.dispatchEvents()
    }
}
