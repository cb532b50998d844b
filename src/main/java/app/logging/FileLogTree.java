/*
 * Timber tree that writes lines to a java.util.logging Logger. Each call that passes the filter is
 * formatted by the tree's formatter and logged at the matching Java level. Any throwable is then
 * logged as a second record at the same level. FileLogger is the named Logger it writes to, and
 * LogRecordFormatter lets a handler output those lines unchanged.
 */
package app.logging;

import android.util.Log;

import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import kotlin.jvm.internal.Intrinsics;

public final class FileLogTree extends FormattingTree {
    public final Logger logger;

    /**
     * FormattingTree stores lineFormatter as the formatter; this class keeps only the Logger.
     */
    public FileLogTree(FileLogger fileLogger, String name, int minLevel, LineFormatter lineFormatter) {
        super(minLevel, lineFormatter);
        Intrinsics.checkNotNullParameter(lineFormatter, "formatter");
        this.logger = fileLogger;
    }

    /**
     * Maps priorities VERBOSE to ASSERT onto java.util.logging levels. Both ERROR and ASSERT become
     * SEVERE, and any other value becomes FINEST.
     */
    public static Level toJavaLevel(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                Intrinsics.checkNotNullExpressionValue(Level.FINER, "FINER");
                return Level.FINER;
            case Log.DEBUG:
                Intrinsics.checkNotNullExpressionValue(Level.FINE, "FINE");
                return Level.FINE;
            case Log.INFO:
                Intrinsics.checkNotNullExpressionValue(Level.INFO, "INFO");
                return Level.INFO;
            case Log.WARN:
                Intrinsics.checkNotNullExpressionValue(Level.WARNING, "WARNING");
                return Level.WARNING;
            case Log.ERROR:
                Intrinsics.checkNotNullExpressionValue(Level.SEVERE, "SEVERE");
                return Level.SEVERE;
            case Log.ASSERT:
                Intrinsics.checkNotNullExpressionValue(Level.SEVERE, "SEVERE");
                return Level.SEVERE;
            default:
                Intrinsics.checkNotNullExpressionValue(Level.FINEST, "FINEST");
                return Level.FINEST;
        }
    }

    @Override
    protected final void log(int priority, String tag, String message, Throwable throwable) {
        Intrinsics.checkNotNullParameter(message, "message");
        // This checks filter, which FilteringTree sets to Filters.ACCEPT_ALL; the minLevel passed
        // in is held by levelFilter and checked in isLoggable.
        if (this.filter.isBelowLevel(priority, message)) {
            return;
        }
        // Example: a WARN call with tag "Net" logs the formatted line at Level.WARNING.
        this.logger.log(toJavaLevel(priority), this.formatter.format(priority, tag, message));
        if (throwable != null) {
            // The throwable is logged as a separate record with an empty message, at the same
            // level as the line.
            this.logger.log(toJavaLevel(priority), "", throwable);
        }
    }

    /**
     * Logger named FileLoggerTree with no resource bundle.
     */
    public static final class FileLogger extends Logger {
        public FileLogger() {
            super("FileLoggerTree", null);
        }
    }

    /**
     * Outputs the record message as it is, adding no timestamp or level. Lines from log already
     * carry both from the formatter.
     */
    public static final class LogRecordFormatter extends Formatter {
        @Override // java.util.logging.Formatter
        public final String format(LogRecord logRecord) {
            Intrinsics.checkNotNullParameter(logRecord, "record");
            String message = logRecord.getMessage();
            Intrinsics.checkNotNullExpressionValue(message, "record.message");
            return message;
        }
    }
}
