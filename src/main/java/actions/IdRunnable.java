package actions;

import androidx.appcompat.app.AppCompatDelegate;

import app.concurrency.AppPreferences;

/**
 * Posted by ThemeBridge.applyDarkTheme: dark night mode, saved as darkModeEnabled for the next start.
 */
public final class IdRunnable implements Runnable {
    public final int kind;

    public IdRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        AppPreferences.setPref("darkModeEnabled", "themeDark");
        AppPreferences.darkModeEnabled = "themeDark";
    }
}
