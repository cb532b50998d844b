/*
 * Thin static wrappers over android.util.Log that pass tag and message straight through and return
 * Log's result. d and debug both log at debug level, e and error at error level, and log and info
 * at info level.
 */
package app.sync

import android.util.Log

/** The SDK's logger (StateHandler.logger), also reached as SdkLog and SdkLogger. */
object Logger2 {
    @JvmStatic
    fun log(tag: String, message: String) = Log.i(tag, message)

    @JvmStatic
    fun d(tag: String, message: String) = Log.d(tag, message)

    @JvmStatic
    fun debug(tag: String, message: String) = Log.d(tag, message)

    @JvmStatic
    fun info(tag: String, message: String) = Log.i(tag, message)

    @JvmStatic
    fun warning(tag: String, message: String) = Log.w(tag, message)

    @JvmStatic
    fun error(tag: String, message: String) = Log.e(tag, message)

    @JvmStatic
    fun e(tag: String, message: String) = Log.e(tag, message)
}
