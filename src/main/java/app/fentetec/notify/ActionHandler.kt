package app.fentetec.notify

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

/** What the in-app banner's taps open. */
object ActionHandler {
    /** Opens the message's link. */
    fun launchDeepLink(context: Context, link: String?) {
        if (link.isNullOrEmpty()) return
        start(context, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    /** Opens the app's page in the store, where the user can rate it. */
    fun launchAppReview(view: View, context: Context) {
        start(view.context, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
    }

    private fun start(context: Context, intent: Intent) {
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            StateHandler.logger.d("FentetecMobile", "No activity for $intent")
        }
    }
}
