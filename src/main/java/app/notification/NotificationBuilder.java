/*
 * Turns one push payload into a posted notification plus a group summary. Text fields are cleaned,
 * and an intent is attached that opens MainActivity at the base url plus the content path. An
 * optional image is fetched synchronously as the large icon, and a delete intent hands the
 * source's type and id to DeleteNotificationReceiver. The item is posted under the hash of
 * "saType-saId" and the summary under the hash of the thread id, so each thread has one summary.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.concurrency.AppPreferences;
import app.concurrency.FileLogging;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.os.BundleKt;

import com.wellazo.webwrapper.MainActivity;
import com.wellazo.webwrapper.R;
import com.wellazo.webwrapper.notification.DeleteNotificationReceiver;

import com.squareup.picasso.Picasso;

import kotlin.Pair;
import kotlin.text.StringsKt;

public final class NotificationBuilder implements NotificationChannelSetup {
    public final NotificationPayload payload;

    public NotificationBuilder(NotificationPayload payload) {
        this.payload = payload;
    }

    @Override // app.notification.NotificationChannelSetup
    public final void createChannel(Context context) {
        NotificationPayload notificationPayload = this.payload;
        // This key feeds both intent actions and the item's notification id, for example
        // "post-42".
        String notificationTag = notificationPayload.saType + "-" + notificationPayload.saId;
        Intent intent = new Intent(context, MainActivity.class);
        // Setting the action to the key keeps intents for different sources from being treated as
        // the same PendingIntent.
        intent.setAction(notificationTag);
        String contentUrl = notificationPayload.contentUrl;
        String urlWithPath;
        // Urls that start with "/" are kept. All others get "/" in front before the base url is
        // prepended.
        if (StringsKt.startsWith(contentUrl, "/", false)) {
            urlWithPath = contentUrl;
        } else {
            urlWithPath = "/" + contentUrl;
        }
        // Example: content url "posts/7" becomes base url + "/posts/7", and an empty content url
        // yields base url + "/".
        Uri uri = Uri.parse(AppPreferences.getBaseUrl() + urlWithPath);
        intent.setData(uri);
        // Blank values and the literal "null" count as missing
        String title = notificationPayload.title;
        if (title == null || StringsKt.isBlank(title) || StringsKt.equals(title, "null", true)) {
            title = null;
        }
        String body = notificationPayload.body;
        if (body == null || StringsKt.isBlank(body) || StringsKt.equals(body, "null", true)) {
            body = null;
        }
        String imageUrl = notificationPayload.imageUrl;
        if (imageUrl == null || StringsKt.isBlank(imageUrl) || StringsKt.equals(imageUrl, "null", true)) {
            imageUrl = null;
        }
        String threadId = notificationPayload.threadId;
        if (threadId == null || StringsKt.isBlank(threadId) || StringsKt.equals(threadId, "null", true)) {
            threadId = null;
        }
        // Items without a usable thread id share the "group_default" group and its summary.
        if (threadId == null) {
            threadId = "group_default";
        }
        // This runs before either builder below is given channel id "12".
        Defaults.INSTANCE.createChannel(context);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "12");
        notificationBuilder.setSmallIcon(R.drawable.ic_notification_small);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setAutoCancel(true);
        // Using the key's hash as the request code gives each source its own content
        // PendingIntent.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(context, notificationTag.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE));
        Pair[] extras = new Pair[1];
        String inboxType = notificationPayload.inboxType;
        // Stored so InboxNotificationCanceller can find this notification by inbox type; a null
        // type is stored as null.
        extras[0] = new Pair<>("inboxType", inboxType);
        notificationBuilder.setExtras(BundleKt.bundleOf(extras));
        notificationBuilder.setGroup(threadId);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // A missing body is passed as empty text to the expanded style, but as null to the content text below.
        bigTextStyle.bigText(body == null ? "" : body);
        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.setContentText(body);
        if (imageUrl != null) {
            try {
                // get() loads on the calling thread and blocks until the bitmap is ready.
                // onlyScaleDown leaves images smaller than 144 by 144 at their own size, and any
                // exception means the notification has no large icon.
                Picasso picasso = Picasso.get();
                // A whitespace-only url throws in load and ends in the catch below.
                notificationBuilder.setLargeIcon(picasso.load(imageUrl).resize(144, 144).onlyScaleDown().get());
            } catch (Exception e) {
                FileLogging.reportException(e, false);
            }
        }
        NotificationPayload deletedPayload = this.payload;
        String type = deletedPayload.saType;
        String id = deletedPayload.saId;
        Intent deleteIntent = new Intent(context, DeleteNotificationReceiver.class);
        deleteIntent.setAction(notificationTag);
        deleteIntent.putExtra("type", type);
        deleteIntent.putExtra("id", id);
        // Request code 0 is shared, but the action set to the key keeps each source's delete
        // intent distinct.
        PendingIntent broadcast = PendingIntent.getBroadcast(context.getApplicationContext(), 0, deleteIntent, PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setDeleteIntent(broadcast);
        NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(context, "12");
        summaryBuilder.setSmallIcon(R.drawable.ic_notification_small);
        summaryBuilder.setAutoCancel(true);
        summaryBuilder.setGroup(threadId);
        summaryBuilder.setGroupSummary(true);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Posting under the key's hash replaces an earlier notification for the same source
        // instead of adding another.
        notificationManager.notify(notificationTag.hashCode(), notificationBuilder.build());
        // The summary is posted after the item; a later item in the same thread replaces this
        // summary because the id repeats.
        notificationManager.notify(threadId.hashCode(), summaryBuilder.build());
    }
}
