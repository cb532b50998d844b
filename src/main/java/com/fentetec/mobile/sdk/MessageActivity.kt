/*
 * onCreate binds the layout and reads the message id; a missing id shows the error view at once.
 * With an id, it logs a type-4 session event and starts a coroutine on the SDK scope. That
 * coroutine looks up the message, sets the screen title, loads its HTML against the SDK base URL,
 * then requests mark-as-read. A failed lookup and a failed HTML request both end in showError,
 * which makes the error view visible and fades it in.
 */
package com.fentetec.mobile.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import app.coroutine.ErrorCallback
import app.coroutine.LaunchRunnableCoroutine
import app.fentetec.data.getMessageForId
import app.fentetec.notify.RequestRunnable
import app.fentetec.notify.StateHandler
import app.wrapper.support.DataHolder
import com.fentetec.mobile.sdk.model.Message
import com.wellazo.webwrapper.R
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.launch
import message.MessageAnimatorListener

/**
 * The message screen: the message of the MESSAGE_ID extra, its HTML in a WebView; it is logged
 * as viewed and marked as read. A message that cannot be loaded shows the error view.
 */
class MessageActivity : Activity() {
    lateinit var webView: WebView
    @JvmField
    var errorView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fentetec_message_activity)
        webView = findViewById(R.id.fentetecMessageWebView)
        errorView = findViewById(R.id.fentetecMessageError)
        val messageId = intent.getStringExtra("com.fentetec.mobile.sdk.MESSAGE_ID")
        val sdk = StateHandler.getInstance()
        // Wrapped once so the HTML request can call back into showError when it fails.
        val showError = ErrorCallback { showError() }
        if (messageId == null) {
            showError()
            return
        }
        // The session id is read through safe calls, so the event is still logged, with a null
        // session id, when no tracker is set.
        sdk.logSessionEvent(model.SessionEvent(type = 4, sessionId = sdk.sessionLogger?.sessionId?.get(), messageId = messageId))
        sdk.sdkScope.launch(CoroutineName("message_html")) {
            // getOrElse returns from the coroutine after showing the error, so neither request
            // runs for a message that was not found.
            val message = getMessageForId(messageId).getOrElse { return@launch showError() }
            title = message.title
            @Suppress("UNCHECKED_CAST")
            LaunchRunnableCoroutine(RequestRunnable.GetMessageHtmlRunnable(message) as RequestRunnable<Any?>, 0,
                DataHolder(this@MessageActivity, Uri.parse(FentetecMobile.baseUrl())), showError).run()
            // Runs after the HTML request inside the same coroutine, so mark-as-read is only sent
            // once the load step has run.
            @Suppress("UNCHECKED_CAST")
            LaunchRunnableCoroutine(RequestRunnable.PostMessagesMarkAsReadRunnable(listOf(message)) as RequestRunnable<Any?>, 0).run()
        }
    }

    private fun showError() {
        errorView?.visibility = View.VISIBLE
        // Animating alpha to 1 fades the error view in after it is made visible.
        errorView?.animate()?.alpha(1f)?.setListener(MessageAnimatorListener(this, true))
    }

    companion object {
        /** The intent that opens the message messageId, with the push's extras when it came from one. */
        fun intentForMessage(context: Context, extras: Bundle?, messageId: String): Intent {
            val intent = Intent(context, MessageActivity::class.java)
            // The push extras are copied first and MESSAGE_ID is put last, so the given messageId
            // overrides any id already in those extras.
            extras?.let { intent.putExtras(it) }
            return intent.putExtra("com.fentetec.mobile.sdk.MESSAGE_ID", messageId)
        }
    }
}
