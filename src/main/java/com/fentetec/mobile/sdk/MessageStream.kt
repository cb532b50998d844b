package com.fentetec.mobile.sdk

/** The message stream's unread count, as the server last reported it. */
object MessageStream {
    @JvmStatic
    var unreadCount = 0
        private set

    @JvmStatic
    fun updateUnreadCount(count: Int) {
        unreadCount = count
    }
}
