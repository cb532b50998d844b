package actions;

import androidx.appcompat.app.AppCompatDelegate;

import app.concurrency.AppPreferences;

/**
 * Posted by ThemeBridge.applyLightTheme: light night mode, saved as darkModeEnabled for the next start.
 */
public final class IdTask implements Runnable {
    public final int kind;

    public IdTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        AppPreferences.setPref("darkModeEnabled", "themeLight");
        AppPreferences.darkModeEnabled = "themeLight";
    }
}
