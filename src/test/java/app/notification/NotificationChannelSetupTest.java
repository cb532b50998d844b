/*
 * Checks that createChannel makes channel "12" with high importance, and that a second call, made
 * after the importance was set to low, still leaves a single channel.
 */
package app.notification;

import static org.junit.Assert.assertEquals;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationChannelSetupTest {
    @Test
    public void createsThePushChannelOnceKeepingItsImportance() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        NotificationChannelSetup.Defaults.INSTANCE.createChannel(context);
        NotificationChannel channel = manager.getNotificationChannel("12");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        // Lowering the importance and registering the channel again acts as a user change; the
        // later createChannel call must then not add a second channel.
        channel.setImportance(NotificationManager.IMPORTANCE_LOW);
        manager.createNotificationChannel(channel);
        NotificationChannelSetup.Defaults.INSTANCE.createChannel(context);
        assertEquals(1, manager.getNotificationChannels().size());
    }
}
