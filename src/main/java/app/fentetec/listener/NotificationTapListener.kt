package app.fentetec.listener

/** Told when an SDK notification is tapped. */
interface NotificationTapListener {
    fun onNotificationTapped()
}
