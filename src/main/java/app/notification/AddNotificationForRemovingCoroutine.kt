package app.notification

import database.NotificationDao
import database.NotificationEntity

suspend fun insertNotificationForRemoving(
    notificationDao: NotificationDao,
    notificationForRemoving: NotificationForRemoving
) {
    // Only contentId and contentType are stored; the third field is always null.
    notificationDao.insert(
        NotificationEntity(
            notificationForRemoving.contentId,
            notificationForRemoving.contentType,
            null
        )
    )
}
