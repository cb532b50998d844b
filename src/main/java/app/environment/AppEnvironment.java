package app.environment;

import app.fingerprint.IdentificationManager;

/** The process-wide environment of the pages: its device identification. */
public final class AppEnvironment {
    public static final IdentificationManager instance = new IdentificationManager();
}
