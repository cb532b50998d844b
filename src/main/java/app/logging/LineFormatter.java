package app.logging;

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
        // Letters follow the priorities 2 to 7. An unmapped priority gets an empty label.
        this.labels = MapsKt.mapOf(new Pair<>(2, "V/"), new Pair<>(3, "D/"), new Pair<>(4, "I/"), new Pair<>(5, "W/"), new Pair<>(6, "E/"), new Pair<>(7, "WTF/"));
    }

    @Override
    public final String format(int priority, String tag, String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        DateFormatHolder dateFormatHolder = this.dateFormat;
        long currentTimeMillis = System.currentTimeMillis();
        String format = dateFormatHolder.formatter.format(new Date(currentTimeMillis));
        Intrinsics.checkNotNullExpressionValue(format, "dateFormat.format(Date(milli))");
        String label = this.labels.get(Integer.valueOf(priority));
        if (label == null) {
            label = "";
        }
        if (tag == null) {
            tag = "";
        }
        // Example: priority 4, tag "Net", thread 12 gives "<date> I/Net(12) : msg" plus a newline.
        // A null tag leaves only the label.
        return format + " " + label + tag + "(" + Thread.currentThread().getId() + ") : " + message + "\n";
    }
}
