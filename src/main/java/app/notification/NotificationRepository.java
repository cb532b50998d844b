package app.notification;

import com.wellazo.webwrapper.notification.NotificationStorage;

import tracing.NotificationDao;
import tracing.NotificationEntity;

import ge.n0_2;

import java.util.ArrayList;
import java.util.List;

import kd.n_2;

public final class NotificationRepository implements NotificationStorage {
    public final NotificationDao notificationDao;

    public NotificationRepository(NotificationDao notificationDAO) {
        this.notificationDao = notificationDAO;
    }

    @Override // com.wellazo.webwrapper.notification.NotificationStorage
    public final void replaceAll(ArrayList list) {
        this.notificationDao.saveAll(list);
    }

    @Override // com.wellazo.webwrapper.notification.NotificationStorage
    public final Object insertNotification(NotificationForRemoving notificationForRemoving, yc._a_______________________ continuation) {
        // The insert runs on n0_2.b. The suspension marker is returned unchanged so the caller
        // resumes later. Any completed result becomes n_2.a.
        Object result = ac.b_2.y0(n0_2.b, new AddNotificationForRemovingCoroutine(this, notificationForRemoving, null), continuation);
        return result == pd.a_2.COROUTINE_SUSPENDED ? result : n_2.a;
    }

    @Override // com.wellazo.webwrapper.notification.NotificationStorage
    public final List<NotificationEntity> getNotifications() {
        // Unlike insertNotification, this reads on the calling thread.
        return this.notificationDao.getAll();
    }
}
