/*
 * Turns each incoming Firebase data message into at most one notification action, and passes
 * refreshed push tokens on through EventBus. onMessageReceived picks a NotificationChannelSetup
 * from the data map and runs createChannel on it, with this service as the context. onNewToken
 * posts a TokenReceivedEvent to the default bus.
 */
package com.wellazo.webwrapper.notification;

import app.notification.ContentNotificationCanceller;
import app.notification.InboxData;
import app.notification.InboxNotificationCanceller;
import app.notification.NotificationBuilder;
import app.notification.NotificationChannelSetup;
import app.notification.NotificationPayload;
import app.notification.SaIdentifier;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import events.TokenReceivedEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public final class SaMessagingService extends FirebaseMessagingService {

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> data = remoteMessage.getData();
        // A map without a "command" key builds a notification. "clear_all_notifications" picks the
        // inbox canceller and "clear_notification" picks the content canceller. Any other command
        // gives null, so the message is dropped on the next line.
        NotificationChannelSetup channelSetup = data.containsKey("command") ?
                (!"clear_all_notifications".equals(data.get("command")) ?
                        (!"clear_notification".equals(data.get("command")) ?
                                null : new ContentNotificationCanceller(new SaIdentifier(data))) :
                        new InboxNotificationCanceller(new InboxData(data))) :
                new NotificationBuilder(new NotificationPayload(data));
        if(channelSetup == null) return;
        channelSetup.createChannel(this);
    }

    @Override
    public final void onNewToken(String token) {
        super.onNewToken(token);
        EventBus.getDefault().post(new TokenReceivedEvent(token));
    }
}
