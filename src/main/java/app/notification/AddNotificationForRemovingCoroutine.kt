/*
 * Builds a notification entity from a removal request's content ID and type, leaving the third
 * field null, and inserts it through the DAO.
 */
package app.notification

import app.entities.NotificationEntity
import app.storage.NotificationDao

suspend fun insertNotificationForRemoving(
    notificationDao: NotificationDao,
    notificationForRemoving: NotificationForRemoving
) {
    notificationDao.insert(
        NotificationEntity(
            notificationForRemoving.contentId,
            notificationForRemoving.contentType,
            null
        )
    )
}
