/*
 * Click handler for UrlSettingsDialog's buttons: index 0 opens an EditTextDialog for the hostname
 * postfix, any other index opens LogDialog, and both cases then dismiss the settings sheet.
 */
package app.settings;

import android.view.View;

import com.wellazo.webwrapper.R;
import com.wellazo.webwrapper.dialogs.EditTextDialog;

import app.concurrency.AppPreferences;
import app.logview.LogDialog;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class UrlSettingsClickListener
  implements View.OnClickListener
{
  public final int index;
  public final UrlSettingsDialog dialog;
  
  public UrlSettingsClickListener(UrlSettingsDialog dialog, int index)
  {
    this.index = index;
    this.dialog = dialog;
  }
  
  @Override
  public final void onClick(View view) {
    switch (index)
    {
    case 0: 
    {
      UrlSettingsDialog urlSettingsDialog = dialog;
      Intrinsics.checkNotNullParameter(urlSettingsDialog, "this$0");
      
      String initialText;
      // An empty stored postfix is replaced by the default "/preview-pr/"; otherwise the stored
      // value is offered for editing.
      if (AppPreferences.hostnamePostfix.length() == 0) {
        initialText = "/preview-pr/";
      } else {
        initialText = AppPreferences.hostnamePostfix;
      }
      UrlActions.HostnamePostfixAction hostnamePostfixAction = UrlActions.hostnamePostfixAction;
      String title = urlSettingsDialog.getString(R.string.change_pr_url);
      Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.change_pr_url)");
      Intrinsics.checkNotNullParameter(hostnamePostfixAction, "action");
      EditTextDialog textInputDialog = new EditTextDialog();
      // The postfix action, the title and the initial text go in under the keys action, title and
      // editableText.
      textInputDialog.setArguments(androidx.core.os.BundleKt.bundleOf(new Pair<>("action", hostnamePostfixAction), new Pair<>("title", title), new Pair<>("editableText", initialText)));
      // Shown on the parent fragment manager so the new dialog is not a child of the sheet that is
      // dismissed right after.
      textInputDialog.show(urlSettingsDialog.getParentFragmentManager(), EditTextDialog.class.getSimpleName());
      urlSettingsDialog.dismiss();
      return;
    }
    default: 
    {
      UrlSettingsDialog urlSettingsDialog = dialog;
      Intrinsics.checkNotNullParameter(urlSettingsDialog, "this$0");
      // Example: index 1, the value the log button uses, lands here, as would any other non-zero
      // index.
      LogDialog logDialog = new LogDialog();
      logDialog.show(urlSettingsDialog.getParentFragmentManager(), LogDialog.class.getSimpleName());
      urlSettingsDialog.dismiss();
      return;
    }
    }
  }
}
