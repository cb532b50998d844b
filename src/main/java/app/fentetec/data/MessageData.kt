package app.fentetec.data

import app.fentetec.notify.MessageCache
import app.fentetec.notify.RequestRunnable
import app.fentetec.notify.StateHandler
import com.fentetec.mobile.sdk.model.Message

/** The message with this id: from the cache when an in-app message brought it, else from the server. */
suspend fun getMessageForId(messageId: String): Result<Message> =
    MessageCache.getMessage(messageId)?.let { Result.success(it) }
        ?: StateHandler.getInstance().submit(RequestRunnable.GetMessageRunnable(messageId))
