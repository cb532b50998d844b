/*
 * Casts target to the dialog named by kind, runs that dialog's action, then dismisses it. Any kind
 * other than 8 or 9 takes the TakeImageDialog branch, and a target of the wrong class throws
 * ClassCastException on click. The URL and camera branches hand the work on, through a new
 * EditTextDialog or an EventBus event. The download branch acts directly through the dialog's
 * download helper.
 */
package listeners;

import android.os.Bundle;
import android.view.View;

import org.greenrobot.eventbus.EventBus;

import com.wellazo.webwrapper.R;
import com.wellazo.webwrapper.dialogs.EditTextDialog;

import app.concurrency.AppPreferences;
import app.events.OpenCameraEvent;
import app.settings.FileLoadingDialog;
import app.settings.TakeImageDialog;
import app.settings.UrlActions;
import app.settings.UrlSettingsDialog;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

/**
 * Button handlers of the dialogs; kind selects the dialog the target is: 8 UrlSettingsDialog
 * (load URL), 9 FileLoadingDialog (download again), 10 TakeImageDialog (camera).
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ButtonClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 8: {
                UrlSettingsDialog settingsDialog = (UrlSettingsDialog) target;
                EditTextDialog dialog = new EditTextDialog();
                // The editor receives the external-URL action key, the load-URL title and the
                // current AppPreferences.externalUrl as its starting text.
                dialog.setArguments(androidx.core.os.BundleKt.bundleOf(new Pair<>("action", UrlActions.externalUrlAction),
                        new Pair<>("title", settingsDialog.getString(R.string.load_url)), new Pair<>("editableText", AppPreferences.externalUrl)));
                // Shown on the parent manager before the settings dialog is dismissed, so the
                // editor is not a child of the dialog that closes.
                dialog.show(settingsDialog.getParentFragmentManager(), EditTextDialog.class.getSimpleName());
                settingsDialog.dismiss();
                return;
            }
            case 9: {
                FileLoadingDialog loadingDialog = (FileLoadingDialog) target;
                // A null target passes the cast above, but this check then throws
                // NullPointerException naming this$0.
                Intrinsics.checkNotNullParameter(loadingDialog, "this$0");
                Bundle args = loadingDialog.requireArguments();
                String fileName = args.getString("fileName");
                // A missing fileName becomes an empty string. url, mimeType and userAgent pass
                // through unchanged and are null when absent.
                loadingDialog.downloadHelper.enqueueDownload(args.getString("url"), fileName == null ? "" : fileName, args.getString("mimeType"), args.getString("userAgent"));
                loadingDialog.dismiss();
                return;
            }
            default: {
                TakeImageDialog imageDialog = (TakeImageDialog) target;
                // Marked first, so the dismissal below does not answer the chooser as cancelled.
                imageDialog.resultSent = true;
                // Only navigationalDepth travels with the event; it is null if the dialog was
                // given none.
                EventBus.getDefault().post(new OpenCameraEvent(imageDialog.requireArguments().getString("navigationalDepth")));
                imageDialog.dismiss();
                return;
            }
        }
    }
}
