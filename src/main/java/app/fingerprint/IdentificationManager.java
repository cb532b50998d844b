/*
 * Reads ANDROID_ID once and pushes it to observers. An observer added after start receives the
 * identifier immediately; one added before receives it when start runs.
 */
package app.fingerprint;

import android.provider.Settings;

import com.wellazo.webwrapper.SaApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Supplies the device identifier (the page's "fingerprint") to its observers. */
public class IdentificationManager {
    /**
     * Copy-on-write, so start's loop works on a snapshot even if observers are added or removed
     * during it.
     */
    private final List<FingerprintObserver> observers = new CopyOnWriteArrayList<>();
    private String identifier;

    /**
     * Only the first call reads and notifies; later calls do nothing.
     */
    public final void start() {
        if (identifier == null) {
            identifier = Settings.Secure.getString(SaApplication.INSTANCE.getContentResolver(), Settings.Secure.ANDROID_ID);
            for (FingerprintObserver observer : observers) {
                observer.onIdentified(identifier);
            }
        }
    }

    public final void addObserver(FingerprintObserver observer) {
        observers.add(observer);
        if (identifier != null) {
            observer.onIdentified(identifier);
        }
    }

    public final void removeObserver(FingerprintObserver observer) {
        observers.remove(observer);
    }
}
