package app.flow

typealias ActionState = actions.ActionState

/** A tapped notification action: its title, its category and whether it opens the app. */
class ActionEvent(val actionId: String, val notificationId: String, val state: ActionState)
