/*
 * Save button handler of ServerAuthDialog: reads the user name and password from the dialog's
 * view, stores each in preferences and in AppPreferences' fields, posts HostnameChangedEvent and
 * then closes the dialog.
 */
package app.settings;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import org.greenrobot.eventbus.EventBus;

import com.wellazo.webwrapper.R;

import app.concurrency.AppPreferences;
import events.HostnameChangedEvent;
import kotlin.jvm.internal.Intrinsics;

public final class SaveCredentialsClickListener
  implements DialogInterface.OnClickListener
{
  public final View view;
  public final ServerAuthDialog dialog;
  
  public SaveCredentialsClickListener(View view, ServerAuthDialog dialog)
  {
    this.view = view;
    this.dialog = dialog;
  }
  
  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    Intrinsics.checkNotNullParameter(dialog, "this$0");
    EditText field = view.findViewById(R.id.etUserName);
    CharSequence fieldText;
    // When a field is absent, fieldText is null and String.valueOf turns it into the four-letter
    // text "null", which is what gets saved.
    if (field != null) {
      fieldText = field.getText();
    } else {
      fieldText = null;
    }
    String userName = String.valueOf(fieldText);
    AppPreferences.setPref("serverAuthUserName", userName);
    AppPreferences.serverAuthUserName = userName;
    field = view.findViewById(R.id.etPassword);
    if (field != null) {
      fieldText = field.getText();
    } else {
      fieldText = null;
    }
    String password = String.valueOf(fieldText);
    AppPreferences.setPref("serverAuthPassword", password);
    AppPreferences.serverAuthPassword = password;
    // The event is posted only after both values are stored, so listeners read the new pair.
    EventBus.getDefault().post(new HostnameChangedEvent());
    dialog.dismiss();
  }
}
