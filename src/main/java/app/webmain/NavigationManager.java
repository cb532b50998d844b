/*
 * Keeps a process-wide map from navigation id to NavigationAction, plus one shared
 * NotificationState LiveData that NavigationProvider callers receive. getNavigationAction logs the
 * map size, then returns the stored action for the id.
 */
package app.webmain;

import android.support.v4.media.MediaMetadataCompat;

import androidx.lifecycle.MutableLiveData;

import java.util.LinkedHashMap;

import app.concurrency.FileLogging;

import notification.NotificationState;

import kotlin.jvm.internal.Intrinsics;

public final class NavigationManager implements NavigationProvider {
    public static MediaMetadataCompat currentMetadata;
    public static final NavigationManager INSTANCE = new NavigationManager();
    public static final LinkedHashMap navigationActions = new LinkedHashMap<>();
    public static final MutableLiveData<NotificationState> navigationLiveData = new MutableLiveData<>();

    @Override
    public final MutableLiveData getLiveData() {
        return navigationLiveData;
    }

    public final NavigationAction getNavigationAction(String navigationId) {
        Object obj;
        Intrinsics.checkNotNullParameter(navigationId, "navigationId");
        LinkedHashMap linkedHashMap = navigationActions;
        FileLogging.logMessage("NavigationalActions size = " + linkedHashMap.size() + "; navigationId = " + navigationId);
        // On a miss an empty action is created and stored before returning, so the result is never
        // null and every later call with the same id gets that same object.
        Object navigationAction = linkedHashMap.get(navigationId);
        if (navigationAction == null) {
            NavigationAction navigationAction2 = new NavigationAction();
            linkedHashMap.put(navigationId, navigationAction2);
            obj = navigationAction2;
        } else {
            obj = navigationAction;
        }
        return (NavigationAction) obj;
    }
}
