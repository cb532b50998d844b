package app.flow

typealias ActionState = actions.ActionState

/** A tapped notification action: its title, its category and whether it opens the app. */
class ActionEvent(val actionTitle: String, val categoryId: String, val state: ActionState)
