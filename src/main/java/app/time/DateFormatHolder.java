package app.time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date format of the log lines written by app.logging.LineFormatter.
 */
public final class DateFormatHolder {
    public final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
}
