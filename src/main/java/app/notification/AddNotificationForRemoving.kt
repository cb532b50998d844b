package app.notification

import com.wellazo.webwrapper.notification.NotificationRepository
import event.NotificationAddedEvent
import rf.b_2

class AddNotificationForRemovingUseCaseImpl(val notificationRepository: NotificationRepository) {
    suspend fun invoke(notificationForRemoving: NotificationForRemoving) {
        notificationRepository.addNotificationForRemoving(notificationForRemoving)
        // The event is sent only after the add returns; if the add throws, no event is sent.
        b_2.b().e(NotificationAddedEvent())
    }
}
