package app.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.concurrency.AppPreferences;
import app.concurrency.FileLogging;

import c0.q;
import c0.r_2;
import c0.y_2;

import com.wellazo.webwrapper.MainActivity;
import com.wellazo.webwrapper.R;
import com.wellazo.webwrapper.notification.DeleteNotificationReceiver;

import gd.t_2;
import gd.u;

import kd.n_2;

/**
 * Posts one content notification and a summary for its group. The interface method name does not
 * describe this.
 */
public final class NotificationBuilder implements NotificationChannelSetup {
    public final NotificationPayload payload;

    public NotificationBuilder(NotificationPayload payload) {
        this.payload = payload;
    }

    @Override // app.notification.NotificationChannelSetup
    public final void createChannel(Context context) {
        NotificationPayload notificationPayload = this.payload;
        // This tag is the intent action, and its hashCode is the PendingIntent request code and
        // the notification id. ContentNotificationCanceller rebuilds the same tag to cancel it.
        String notificationTag = a3.b_2.k(notificationPayload.saType, "-", notificationPayload.saId);
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(notificationTag);
        String contentUrl = notificationPayload.contentUrl;
        String urlWithPath;
        // Urls that pass the Y0 check are kept. All others get "/" in front before the base url is
        // prepended.
        if (fe.j_2.Y0(contentUrl, "/", false)) {
            urlWithPath = contentUrl;
        } else {
            urlWithPath = android.support.v4.media.a_2.e("/", contentUrl);
        }
        Uri uri = Uri.parse(AppPreferences.getBaseUrl() + urlWithPath);
        intent.setData(uri);
        // Blank values and the literal "null" count as missing
        String title = notificationPayload.title;
        if (title == null || fe.j_2.T0(title) || fe.j_2.S0(title, "null")) {
            title = null;
        }
        String body = notificationPayload.body;
        if (body == null || fe.j_2.T0(body) || fe.j_2.S0(body, "null")) {
            body = null;
        }
        String imageUrl = notificationPayload.imageUrl;
        if (imageUrl == null || fe.j_2.T0(imageUrl) || fe.j_2.S0(imageUrl, "null")) {
            imageUrl = null;
        }
        String threadId = notificationPayload.threadId;
        if (threadId == null || fe.j_2.T0(threadId) || fe.j_2.S0(threadId, "null")) {
            threadId = null;
        }
        if (threadId == null) {
            // Notifications without a thread id share the "group_default" group and its single
            // summary.
            threadId = "group_default";
        }
        Defaults.createChannel(context);
        r_2 notificationBuilder = new r_2(context, "12");
        notificationBuilder.z.icon = R.drawable.ic_notification_small;
        notificationBuilder.i(title);
        notificationBuilder.k(16, true);
        notificationBuilder.g = PendingIntent.getActivity(context, notificationTag.hashCode(), intent, 67108864);
        kd.h_2[] extras = new kd.h_2[1];
        String inboxType = notificationPayload.inboxType;
        extras[0] = new kd.h_2<>("inboxType", inboxType);
        // The "inboxType" key must stay the one InboxNotificationCanceller reads from active
        // notifications' extras.
        notificationBuilder.t = xd.k_2.h(extras);
        notificationBuilder.o = threadId;
        q bigTextStyle = new q();
        // A missing body is passed as empty text to the expanded style, but as null to h below.
        bigTextStyle.g(body == null ? "" : body);
        notificationBuilder.p(bigTextStyle);
        notificationBuilder.h(body);
        if (imageUrl != null) {
            // The image is best effort. Any failure is logged, and the notification is still
            // posted without it.
            try {
                gd.r_2 picasso = gd.r_2.d();
                // A whitespace-only url throws here and ends in the catch below.
                if (imageUrl.trim().length() == 0) {
                    throw new IllegalArgumentException("Path must not be empty.");
                }
                Uri imageUri = Uri.parse(imageUrl);
                u requestCreator = new u(picasso, imageUri);
                requestCreator.b.a(144, 144);
                t_2.a_2 requestBuilder = requestCreator.b;
                // The 144x144 size set just above makes this check pass.
                if (requestBuilder.d == 0 && requestBuilder.c == 0) {
                    throw new IllegalStateException("onlyScaleDown can not be applied without resize");
                }
                requestBuilder.e = true;
                notificationBuilder.l(requestCreator.b());
            } catch (Exception e) {
                FileLogging.logException(e, false);
                n_2 unit = n_2.a;
            }
        }
        int receiverMarker = DeleteNotificationReceiver.marker;
        NotificationPayload deletedPayload = this.payload;
        String type = deletedPayload.saType;
        String id = deletedPayload.saId;
        Intent deleteIntent = new Intent(context, DeleteNotificationReceiver.class);
        deleteIntent.setAction(notificationTag);
        deleteIntent.putExtra("type", type);
        deleteIntent.putExtra("id", id);
        // Request code 0 is shared by all deletes. The tag as action keeps each broadcast
        // PendingIntent distinct, so its type and id extras belong to this content.
        PendingIntent broadcast = PendingIntent.getBroadcast(context.getApplicationContext(), 0, deleteIntent, 67108864);
        notificationBuilder.z.deleteIntent = broadcast;
        r_2 summaryBuilder = new r_2(context, "12");
        summaryBuilder.z.icon = R.drawable.ic_notification_small;
        summaryBuilder.k(16, true);
        // The summary uses the same group id as the content notification.
        summaryBuilder.o = threadId;
        summaryBuilder.p = true;
        y_2 notificationManager = new y_2(context);
        // The content notification is posted first, then the summary under threadId's hash.
        // Reposting a thread reuses that one summary id.
        notificationManager.a(notificationTag.hashCode(), notificationBuilder.b());
        notificationManager.a(threadId.hashCode(), summaryBuilder.b());
    }
}
