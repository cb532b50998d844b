/*
 * Holds the URL settings dialog's root layout and its five buttons, each set once from the
 * constructor and not checked for null. Clicks in that dialog are handled by DialogClickListener
 * kind 9 and ButtonClickListener kind 8.
 */
package databinding;

import android.widget.Button;
import android.widget.LinearLayout;

/**
 * View binding of dialog_url_settings.
 */
public final class UrlSettingsBinding {
    public final LinearLayout root;
    public final Button changeCredentialsButton;
    public final Button changeHostButton;
    public final Button changePrUrlButton;
    public final Button loadUrlButton;
    public final Button showLogButton;

    public UrlSettingsBinding(LinearLayout root, Button changeCredentialsButton, Button changeHostButton, Button changePrUrlButton, Button loadUrlButton, Button showLogButton) {
        this.root = root;
        this.changeCredentialsButton = changeCredentialsButton;
        this.changeHostButton = changeHostButton;
        this.changePrUrlButton = changePrUrlButton;
        this.loadUrlButton = loadUrlButton;
        this.showLogButton = showLogButton;
    }
}
