package jobs;

import androidx.appcompat.app.AppCompatDelegate;

import app.concurrency.AppPreferences;

/**
 * Posted by ThemeBridge.followSystemTheme: system night mode, saved as darkModeEnabled for the next start.
 */
public final class CodeRunnable implements Runnable {
    public final int kind;

    public CodeRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        AppPreferences.setPref("darkModeEnabled", "themeSystem");
        AppPreferences.darkModeEnabled = "themeSystem";
    }
}
