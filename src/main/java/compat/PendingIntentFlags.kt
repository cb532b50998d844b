package compat

import android.app.PendingIntent
import android.os.Build

object PendingIntentFlags {
    /** Adds FLAG_IMMUTABLE on Android 6.0 (API 23) and later. */
    @JvmStatic
    fun compat(flags: Int): Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags or PendingIntent.FLAG_IMMUTABLE else flags
}
