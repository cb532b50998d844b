/*
 * Sets up Timber logging to a size-limited file and sends errors and messages to Crashlytics.
 * plantFileLogger creates an "exampleapp/logs" folder under the given directory and builds a file
 * pattern in it. It attaches a FileHandler to a FileLogTree.FileLogger and plants a FileLogTree
 * with that path. The enabled flag gates only the Timber calls.
 */
package app.concurrency

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.logging.FileLogTree
import app.logging.LineFormatter
import timber.log.Timber
import java.io.File
import java.util.logging.FileHandler
import java.util.logging.Level

public object FileLogging {
    @JvmField
    public var enabled: Boolean = true

    @JvmStatic
    public fun plantFileLogger(file: File) {
        // ensure log dir exists
        var logDirectory = File(file, "exampleapp/logs")
        if (!logDirectory.exists()) {
            logDirectory.mkdirs()
        }


        // configure
        var formatter: LineFormatter = LineFormatter.DEFAULT
        val absolutePath = logDirectory.absolutePath
        val directory = File(absolutePath)
        if (!directory.isDirectory) {
            directory.mkdirs()
        }

        // join the directory and the file pattern with a single "/" between them
        val parts = arrayOf(absolutePath, "ea_log_%g.txt")
        val builder = StringBuilder()
        var endsWithSlash = false
        // Joins the parts with exactly one "/" between them. For example,
        // "/data/files/exampleapp/logs" and "ea_log_%g.txt" give
        // "/data/files/exampleapp/logs/ea_log_%g.txt". A trailing or leading slash on either side
        // stops a second "/" from being added.
        for (part in parts) {
            val piece = part.trim()
            if (builder.isEmpty()) {
                builder.append(piece)
            } else {
                if (piece.isEmpty()) {
                    continue
                }
                if (endsWithSlash) {
                    if (piece.startsWith("/")) {
                        if (piece.length > 1) {
                            builder.append(piece.substring(1))
                        }
                    } else {
                        builder.append(piece)
                    }
                } else if (piece.startsWith("/")) {
                    builder.append(piece)
                } else {
                    builder.append("/")
                    builder.append(piece)
                }
            }
            endsWithSlash = piece.endsWith("/")
        }
        var path = builder.toString()


        val logger = FileLogTree.FileLogger()
        logger.level = Level.ALL

        val fileHandler: FileHandler

        // A handler is added only when the logger has none. The else branch casts the first
        // handler to FileHandler, which throws ClassCastException for any other handler type.
        if (logger.handlers.isEmpty()) {
            // add new handler
            fileHandler = FileHandler(path, 1048576, 1, true)
            fileHandler.formatter = FileLogTree.LogRecordFormatter()
            logger.addHandler(fileHandler)
        }
        else {
            // use existing
            fileHandler = logger.handlers[0] as FileHandler
        }

        Timber.plant(FileLogTree(logger, path, Log.VERBOSE, formatter))
    }

    @JvmStatic
    public fun reportException(ex: Throwable, logException: Boolean) {
        if (enabled) {
            Timber.e(ex)
        }
        // Crashlytics gets the exception whenever logException is true, even when enabled is
        // false.
        if (logException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
    }

    @JvmStatic
    public fun logMessage(message: String) {
        if (enabled) {
            Timber.d(message)
        }
        // This Crashlytics log runs even when enabled is false.
        FirebaseCrashlytics.getInstance().log(message)
    }
}
