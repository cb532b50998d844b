package app.fentetec.listener

/** Told when an action button of an SDK notification is tapped. */
interface NotificationActionListener {
    fun onActionTapped()
}
