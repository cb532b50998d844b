/*
 * Stores a notification marked for removal through the repository, then posts a change event on
 * the default EventBus once the insert has finished.
 */
package app.notification

import com.wellazo.webwrapper.notification.NotificationRepository
import events.NotificationForRemovingChangedEvent
import org.greenrobot.eventbus.EventBus

class AddNotificationForRemoving(val notificationRepository: NotificationRepository) {
    suspend operator fun invoke(notificationForRemoving: NotificationForRemoving) {
        notificationRepository.insertNotification(notificationForRemoving)
        EventBus.getDefault().post(NotificationForRemovingChangedEvent())
    }
}
