package app.bridgesupport

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/** Whether the user lets this app post notifications (the page's AndroidNotificationStatus). */
fun Context.isAndroidNotificationEnabled(): Boolean = NotificationManagerCompat.from(this).areNotificationsEnabled()
