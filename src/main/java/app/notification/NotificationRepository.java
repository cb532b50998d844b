/*
 * Gives access to stored notification records through NotificationDao. Only insertNotification
 * moves work off the caller's thread, by switching to the IO dispatcher. The list save and the
 * read call the DAO directly on whichever thread invokes them.
 */
package app.notification;

import app.entities.NotificationEntity;
import app.storage.NotificationDao;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

public final class NotificationRepository implements com.wellazo.webwrapper.notification.NotificationRepository {
    public final NotificationDao notificationDao;

    public NotificationRepository(NotificationDao notificationDAO) {
        this.notificationDao = notificationDAO;
    }

    @Override // com.wellazo.webwrapper.notification.NotificationRepository
    public final void replaceAll(List<Long> list) {
        // The list goes unchanged to saveAll, so whether older rows are removed depends on that
        // DAO method.
        this.notificationDao.saveAll(list);
    }

    @Override // com.wellazo.webwrapper.notification.NotificationRepository
    public final Object insertNotification(NotificationForRemoving notificationForRemoving, Continuation continuation) {
        // The insert runs on Dispatchers.IO. The suspension marker is returned unchanged so the caller
        // resumes later. Any completed result becomes Unit.
        Object result = BuildersKt.withContext(Dispatchers.getIO(), (scope, insertContinuation) -> AddNotificationForRemovingCoroutineKt.insertNotificationForRemoving(notificationDao, notificationForRemoving, (Continuation) insertContinuation), continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    @Override // com.wellazo.webwrapper.notification.NotificationRepository
    public final List<NotificationEntity> getNotifications() {
        // Unlike insertNotification, this read runs on the calling thread.
        return this.notificationDao.getAll();
    }
}
