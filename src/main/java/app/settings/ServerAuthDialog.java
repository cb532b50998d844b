/*
 * Dialog for editing server credentials: it inflates the credentials layout, prefills both fields
 * from AppPreferences, and builds an AlertDialog whose Save button hands the same view to
 * SaveCredentialsClickListener to store the edited values.
 */
package app.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.wellazo.webwrapper.R;

import app.concurrency.AppPreferences;
import kotlin.jvm.internal.Intrinsics;
import listeners.CancelClickListener;

public final class ServerAuthDialog
  extends DialogFragment
{
  public ServerAuthDialog() {}
  
  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    View view = View.inflate(requireContext(), R.layout.dialog_server_auth_credentials, null);
    EditText userNameText = view.findViewById(R.id.etUserName);
    String userName = AppPreferences.serverAuthUserName;
    userNameText.setText(userName.length() == 0 ? "" : userName);
    // Places the cursor after the prefilled user name so typing appends to it.
    userNameText.setSelection(userNameText.getText().length());
    TextView passwordText = view.findViewById(R.id.etPassword);
    String password = AppPreferences.serverAuthPassword;
    passwordText.setText(password.length() == 0 ? "" : password);
    
    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
    builder.setTitle(R.string.change_credentials);
    // The save listener gets this exact inflated view, since it reads the fields by ID from it
    // when Save is pressed.
    AlertDialog dialog = builder.setView(view).setPositiveButton(R.string.save, new SaveCredentialsClickListener(view, this))
      .setNegativeButton(R.string.cancel, new CancelClickListener(this, 1)).create();
    Intrinsics.checkNotNullExpressionValue(dialog, "Builder(requireContext()\u2026  }\n            .create()");
    return dialog;
  }
}
