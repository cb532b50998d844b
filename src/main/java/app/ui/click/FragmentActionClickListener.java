/*
 * Routes a click to one of three dialog fragments and runs that dialog's action: editing the base
 * URL, opening the system downloads list, or closing the log view. Each branch casts the stored
 * fragment and ends by dismissing it, so the listener is tied to the dialog that created it.
 */
package app.ui.click;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.concurrency.AndroidUtilsKt;
import app.concurrency.AppPreferences;
import app.logview.LogDialog;
import app.settings.FileLoadingDialog;
import app.settings.UrlActions;
import app.settings.UrlSettingsDialog;

import com.wellazo.webwrapper.R;
import com.wellazo.webwrapper.dialogs.EditTextDialog;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

/**
 * Dispatches on kind: 6 for UrlSettingsDialog, 7 for FileLoadingDialog, and any other kind is
 * treated as a LogDialog (which passes 8). The fragment must be the exact class its kind casts to.
 */
public final class FragmentActionClickListener implements View.OnClickListener {
   /**
    * Selects the branch in onClick and must match the fragment's class.
    */
   public final int kind;
   public final Fragment fragment;

   public FragmentActionClickListener(Fragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      switch(this.kind) {
      case 6: {
         UrlSettingsDialog settingsDialog = (UrlSettingsDialog)this.fragment;
         Intrinsics.checkNotNullParameter(settingsDialog, "this$0");
         UrlActions.CustomHostnameAction action = UrlActions.customHostnameAction;
         // The editor opens prefilled with the current base URL and receives the custom hostname
         // action and this title as bundle arguments.
         String title = settingsDialog.getString(R.string.change_pr_url);
         Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.change_pr_url)");
         String baseUrl = AppPreferences.getBaseUrl();
         Intrinsics.checkNotNullParameter(action, "action");
         EditTextDialog dialog = new EditTextDialog();
         dialog.setArguments(androidx.core.os.BundleKt.bundleOf(new Pair<>("action", action), new Pair<>("title", title), new Pair<>("editableText", baseUrl)));
         // It is shown through the parent fragment manager, so it stays up after this settings
         // dialog is dismissed on the next line.
         dialog.show(settingsDialog.getParentFragmentManager(), EditTextDialog.class.getSimpleName());
         settingsDialog.dismiss();
         return;
      }
      case 7: {
         FileLoadingDialog loadingDialog = (FileLoadingDialog)this.fragment;
         Intrinsics.checkNotNullParameter(loadingDialog, "this$0");
         Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
         Context context = loadingDialog.getContext();
         // A detached dialog has no context, so nothing is launched, yet the dialog is still
         // dismissed below.
         if (context != null) {
            // When no app handles the downloads intent, a long toast reports it instead of calling
            // startActivity, which would throw for an unresolved intent.
            if (AndroidUtilsKt.canResolveIntent(context, intent)) {
               context.startActivity(intent);
            } else {
               Toast.makeText(context, loadingDialog.getString(R.string.no_app_found), Toast.LENGTH_LONG).show();
            }
         }

         loadingDialog.dismiss();
         return;
      }
      default: {
         LogDialog logDialog = (LogDialog)this.fragment;
         Intrinsics.checkNotNullParameter(logDialog, "this$0");
         // Any kind other than 6 and 7 only closes the log dialog.
         logDialog.dismiss();
         return;
      }
      }
   }
}
