/*
 * Picks its dialog by kind and casts target to it, so a target of the wrong class throws
 * ClassCastException only when the button is clicked. Each branch ends by dismissing the dialog
 * that was clicked.
 */
package handlers;

import android.content.Intent;
import android.view.View;

import org.greenrobot.eventbus.EventBus;

import app.events.OpenFileChooserEvent;
import app.settings.ServerAuthDialog;
import app.settings.TakeImageDialog;
import app.settings.UrlSettingsDialog;

/**
 * Kind 9: the credentials button of UrlSettingsDialog opens ServerAuthDialog. Other kinds: the
 * gallery button of TakeImageDialog hands the chooser intent to the page's chrome client.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public DialogClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Every kind other than 9 takes the TakeImageDialog branch.
        switch (kind) {
            case 9: {
                UrlSettingsDialog settingsDialog = (UrlSettingsDialog) target;
                // Uses the settings dialog's parent manager, so the auth dialog is added beside it
                // rather than as its child and outlives the dismissal on the next line.
                new ServerAuthDialog().show(settingsDialog.getParentFragmentManager(), ServerAuthDialog.class.getSimpleName());
                settingsDialog.dismiss();
                return;
            }
            default: {
                TakeImageDialog imageDialog = (TakeImageDialog) target;
                // Set before dismiss, so the dialog's own dismissal handling sees that a result
                // has already been sent.
                imageDialog.resultSent = true;
                // requireArguments throws if the dialog has no arguments. A missing key only puts
                // null into the event.
                EventBus.getDefault().post(new OpenFileChooserEvent(imageDialog.requireArguments().getString("navigationalDepth"),
                        (Intent) imageDialog.requireArguments().getParcelable("intent")));
                imageDialog.dismiss();
                return;
            }
        }
    }
}
