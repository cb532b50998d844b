package app.logging;

import java.util.Date;
import java.util.Map;

import app.time.DateFormatHolder;

import kd.h_2;

import ld.z;

import xd.l_2;

public final class LineFormatter implements MessageFormatter {
    public final Map<Integer, String> labels;
    public DateFormatHolder dateFormat = new DateFormatHolder();
    public static final LineFormatter DEFAULT = new LineFormatter();
    public s9.b_2 clock = new s9.b_2();

    public LineFormatter() {
        // Letters follow the priorities 2 to 7. An unmapped priority gets an empty label.
        this.labels = z.p0(new h_2[]{new h_2<>(2, "V/"), new h_2<>(3, "D/"), new h_2<>(4, "I/"), new h_2<>(5, "W/"), new h_2<>(6, "E/"), new h_2<>(7, "WTF/")});
    }

    @Override
    public final String format(int i, String tag, String message) {
        l_2.f(message, "message");
        DateFormatHolder dateFormatHolder = this.dateFormat;
        long currentTimeMillis = System.currentTimeMillis();
        String format = dateFormatHolder.formatter.format(new Date(currentTimeMillis));
        l_2.e(format, "dateFormat.format(Date(milli))");
        String label = this.labels.get(Integer.valueOf(i));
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
