package app.fingerprint;

/** Told the device identifier once IdentificationManager has it. */
public interface FingerprintObserver {
    void onIdentified(String identifier);
}
