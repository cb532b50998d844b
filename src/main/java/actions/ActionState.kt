package actions

/** Whether a notification action opens the app (foreground) or runs without it (background). */
enum class ActionState { ACTION_STATE_FOREGROUND, ACTION_STATE_BACKGROUND }
