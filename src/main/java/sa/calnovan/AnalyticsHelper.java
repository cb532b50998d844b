package sa.calnovan;

import sa.welrolor.TrackingManager;

/**
 * Analytics sessions: a new session starts when a screen shows after the app was away longer
 * than SESSION_TIMEOUT_MS.
 */
public class AnalyticsHelper {
    private static final long SESSION_TIMEOUT_MS = 30 * 60 * 1000;
    private static int sVisible = 0;
    private static long sPausedAt = 0;

    public static void resume() {
        if (sVisible++ == 0 && sPausedAt > 0 && System.currentTimeMillis() - sPausedAt > SESSION_TIMEOUT_MS) {
            TrackingManager.setSessionKey();
        }
    }

    public static void pause() {
        if (sVisible > 0 && --sVisible == 0) {
            sPausedAt = System.currentTimeMillis();
        }
    }
}
