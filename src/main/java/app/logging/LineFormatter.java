/*
 * Formats a log call as one line: a timestamp from DateFormatHolder, a priority label, the tag,
 * the calling thread's id and the message, ending with a newline.
 */
package app.logging;

import android.util.Log;

import java.util.Date;
import java.util.Map;

import app.time.DateFormatHolder;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class LineFormatter implements MessageFormatter {
    public final Map<Integer, String> labels;
    public DateFormatHolder dateFormat = new DateFormatHolder();
    public static final LineFormatter DEFAULT = new LineFormatter();

    public LineFormatter() {
        // Letters follow the priorities VERBOSE to ASSERT. An unmapped priority gets an empty label.
        this.labels = MapsKt.mapOf(new Pair<>(Log.VERBOSE, "V/"), new Pair<>(Log.DEBUG, "D/"), new Pair<>(Log.INFO, "I/"), new Pair<>(Log.WARN, "W/"), new Pair<>(Log.ERROR, "E/"), new Pair<>(Log.ASSERT, "WTF/"));
    }

    @Override
    public final String format(int priority, String tag, String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        DateFormatHolder dateFormatHolder = this.dateFormat;
        long currentTimeMillis = System.currentTimeMillis();
        String format = dateFormatHolder.formatter.format(new Date(currentTimeMillis));
        Intrinsics.checkNotNullExpressionValue(format, "dateFormat.format(Date(milli))");
        // The lookup uses the boxed priority; missing labels and null tags both become empty
        // strings.
        String label = this.labels.get(Integer.valueOf(priority));
        if (label == null) {
            label = "";
        }
        if (tag == null) {
            tag = "";
        }
        // Example: priority WARN, tag "Net", thread 12 and message "down" give "<time> W/Net(12) :
        // down" with a trailing newline.
        return format + " " + label + tag + "(" + Thread.currentThread().getId() + ") : " + message + "\n";
    }
}
