package sa.calnovan;

/**
 * Timing helper for the screens' logs.
 */
public class AppUtils {
    private static final AppUtils INSTANCE = new AppUtils();

    public static AppUtils getInstance() {
        return INSTANCE;
    }

    /** Milliseconds since startTime (a System.currentTimeMillis() value). */
    public long getTotalTime(long startTime) {
        return System.currentTimeMillis() - startTime;
    }
}
