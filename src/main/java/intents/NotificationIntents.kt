package intents

import android.content.Intent

/** Intents the default notification categories attach to their negative actions; none unless the app sets one. */
class NotificationIntents {
    var dismissIntent: Intent? = null
}
