package app.events;

import android.content.Intent;

/**
 * Asks the chrome client of the page navigationId to pick a file with the chooser intent.
 */
public final class OpenFileChooserEvent {
    public final String navigationId;
    public final Intent intent;

    public OpenFileChooserEvent(String navigationId, Intent intent) {
        this.navigationId = navigationId;
        this.intent = intent;
    }
}
