/*
 * Feeds data-only RemoteMessages straight into SaMessagingService.onMessageReceived and inspects
 * the shadow NotificationManager. Content notifications are looked up by the hash of sa_type, a
 * dash and sa_id, and group summaries by the hash of thread_id. Command messages are checked by
 * which notifications remain active.
 */
package com.wellazo.webwrapper.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.concurrency.AppPreferences;

import com.google.firebase.messaging.RemoteMessage;
import com.wellazo.webwrapper.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = context.getSystemService(NotificationManager.class);
    /**
     * JUnit makes a new instance for each test, so each test gets its own service.
     */
    private final SaMessagingService service = Robolectric.buildService(SaMessagingService.class).create().get();

    /**
     * Arguments alternate key and value; an odd count makes pairs[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private void push(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build());
    }

    @Test
    public void aDataPushPostsAGroupedNotificationWhoseTapOpensTheUrl() {
        push("sa_id", "42", "sa_type", "article", "title", "Markets", "body", "Stocks rose", "content_url", "news/42", "thread_id", "t1");

        Notification content = shadowOf(manager).getNotification("article-42".hashCode());
        assertEquals("Markets", content.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("t1", content.getGroup());
        Intent tap = shadowOf(content.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The relative content_url news/42 is joined to the base URL with a slash.
        assertEquals(AppPreferences.getBaseUrl() + "/news/42", tap.getDataString());
        Intent delete = shadowOf(content.deleteIntent).getSavedIntent();
        assertEquals("42", delete.getStringExtra("id"));
        Notification summary = shadowOf(manager).getNotification("t1".hashCode());
        assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
    }

    @Test
    public void blankOrNullTextCountsAsMissingAndUngroupedPushesShareTheDefaultGroup() {
        // The literal string null in title and the blank body are both expected to read as absent.
        push("sa_id", "1", "sa_type", "a", "title", "null", "body", " ");

        Notification content = shadowOf(manager).getNotification("a-1".hashCode());
        assertEquals(null, content.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("group_default", content.getGroup());
    }

    @Test
    public void clearCommandsCancelOneNotificationOrAnInbox() {
        // Both pushes share thread t, so three notifications post: a-1, a-2 and the summary for t.
        push("sa_id", "1", "sa_type", "a", "thread_id", "t", "inbox_type", "news");
        push("sa_id", "2", "sa_type", "a", "thread_id", "t");

        push("command", "clear_all_notifications", "inbox_type", "news");
        // Clearing the news inbox removes only a-1, which carried inbox_type news, leaving a-2 and
        // the summary.
        assertEquals(null, shadowOf(manager).getNotification("a-1".hashCode()));
        assertEquals(2, manager.getActiveNotifications().length);
        push("command", "clear_notification", "sa_id", "2", "sa_type", "a");
        assertEquals(null, shadowOf(manager).getNotification("a-2".hashCode()));
        push("command", "unknown");
        // After a-2 is cancelled only the summary remains, and an unknown command leaves it alone.
        assertEquals(1, manager.getActiveNotifications().length);
        push("command", "clear_all_notifications");
        // Without inbox_type, clear_all_notifications cancels everything that is left.
        assertEquals(0, manager.getActiveNotifications().length);
    }
}
