package compat

import android.app.PendingIntent
import android.os.Build

object PendingIntentFlags {
    /** Adds FLAG_IMMUTABLE, which Android 12 and later require. */
    @JvmStatic
    fun compat(flags: Int): Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags or PendingIntent.FLAG_IMMUTABLE else flags
}
