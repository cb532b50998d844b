package app.ui.click;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.concurrency.AndroidUtilsKt;
import app.concurrency.AppPreferences;
import app.logview.LogDialog;
import app.settings.EditTextDialog;
import app.settings.FileLoadingDialog;
import app.settings.UrlActions;
import app.settings.UrlSettingsDialog;

import com.plaid.internal.j0_2;
import com.plaid.internal.o_2;
import com.plaid.internal.p0_2;
import com.plaid.internal.u1_2;
import com.plaid.internal.vc_2;
import com.plaid.internal.x_2;
import com.wellazo.webwrapper.R;

import kd.h_2;

/**
 * Dispatches on kind. The fragment must be the exact class its kind casts to, and any kind above 7
 * is treated as a LogDialog.
 */
public final class FragmentActionClickListener implements View.OnClickListener {
   public final int kind;
   public final Fragment fragment;

   public FragmentActionClickListener(Fragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      switch(this.kind) {
      case 0:
         j0_2.a((j0_2)this.fragment, view);
         return;
      case 1:
         o_2.a((o_2)this.fragment, view);
         return;
      case 2:
         p0_2.b((p0_2)this.fragment, view);
         return;
      case 3:
         u1_2.a((u1_2)this.fragment, view);
         return;
      case 4:
         vc_2.a((vc_2)this.fragment, view);
         return;
      case 5:
         x_2.b((x_2)this.fragment, view);
         return;
      case 6: {
         UrlSettingsDialog settingsDialog = (UrlSettingsDialog)this.fragment;
         int FLAG = UrlSettingsDialog.FLAG;
         xd.l_2.f(settingsDialog, "this$0");
         UrlActions.CustomHostnameAction action = UrlActions.customHostnameAction;
         String title = settingsDialog.getString(R.string.change_pr_url);
         xd.l_2.e(title, "getString(R.string.change_pr_url)");
         String baseUrl = AppPreferences.getBaseUrl();
         xd.l_2.f(action, "action");
         EditTextDialog dialog = new EditTextDialog();
         // The edit dialog takes its action, title and editableText from these arguments, and
         // editableText starts as the current base URL.
         dialog.setArguments(xd.k_2.h(new h_2<>("action", action), new h_2<>("title", title), new h_2<>("editableText", baseUrl)));
         // The edit dialog is shown through the parent manager, so it is not tied to the settings
         // dialog that is dismissed next.
         dialog.show(settingsDialog.getParentFragmentManager(), EditTextDialog.class.getSimpleName());
         settingsDialog.dismiss();
         return;
      }
      case 7: {
         FileLoadingDialog loadingDialog = (FileLoadingDialog)this.fragment;
         int FLAG = FileLoadingDialog.FLAG;
         xd.l_2.f(loadingDialog, "this$0");
         Intent intent = new Intent("android.intent.action.VIEW_DOWNLOADS");
         Context context = loadingDialog.getContext();
         // A detached dialog has no context. In that case nothing is launched, but the dialog is
         // still dismissed below.
         if (context != null) {
            // Checking first avoids ActivityNotFoundException when no app handles VIEW_DOWNLOADS.
            // A long toast is shown instead.
            if (AndroidUtilsKt.canResolveIntent(context, intent)) {
               context.startActivity(intent);
            } else {
               Toast.makeText(context, loadingDialog.getString(R.string.no_app_found), 1).show();
            }
         }

         loadingDialog.dismiss();
         return;
      }
      default: {
         LogDialog logDialog = (LogDialog)this.fragment;
         int DEFAULT_TYPE = LogDialog.DEFAULT_TYPE;
         xd.l_2.f(logDialog, "this$0");
         // Any kind other than 0 to 7 only closes the log dialog.
         logDialog.dismiss();
         return;
      }
      }
   }
}
