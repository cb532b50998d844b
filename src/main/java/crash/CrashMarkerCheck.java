/*
 * Answers true when a previous-crash marker file exists, deleting it so it counts once, or else
 * when the session has an id that the session store accepts; otherwise it answers false.
 */
package crash;

import android.util.Log;

import ia.b_2;
import java.io.File;
import java.util.concurrent.Callable;
import p1.n_2;

// implements Callable<Boolean>
public final class CrashMarkerCheck implements Callable {
    public final CrashReporter handler;

    public CrashMarkerCheck(CrashReporter handler) {
        this.handler = handler;
    }

    @Override
    public final Object call() {
        CrashSession session = handler.session;
        n_2 pathRef = session.pathRef;
        boolean isClean = false;
        b_2 directory = (b_2) pathRef.b;
        // The marker path is the directory's b field plus the file name held in pathRef.
        String name = (String) pathRef.a;

        if (new File(directory.b, name).exists()) {
            // Level 2 is Log.VERBOSE, so the message is written only when verbose logging is
            // enabled for this tag.
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Found previous crash marker.", (Throwable) null);
            }

            // The marker is consumed once it has been found.
            n_2 marker = session.pathRef;
            b_2 markerDirectory = (b_2) marker.b;
            String markerName = (String) marker.a;
            new File(markerDirectory.b, markerName).delete();

            return true;
        } else {
            String sessionIdentifier = session.getSessionId();
            if (sessionIdentifier != null && session.sessionStore.isValidSession(sessionIdentifier)) {
                isClean = true;
            }

            return isClean;
        }
    }
}
