package messaging

import actions.ActionState
import android.app.Activity
import com.fentetec.mobile.sdk.NotificationCategory

object ActionStateResolver {
    /** An action without an intent, or whose intent starts an activity, opens the app. */
    @JvmStatic
    fun actionState(action: NotificationCategory.Action): ActionState {
        val className = action.intent?.component?.className ?: return ActionState.ACTION_STATE_FOREGROUND
        val opensActivity = runCatching { Activity::class.java.isAssignableFrom(Class.forName(className)) }.getOrDefault(false)
        return if (opensActivity) ActionState.ACTION_STATE_FOREGROUND else ActionState.ACTION_STATE_BACKGROUND
    }
}
