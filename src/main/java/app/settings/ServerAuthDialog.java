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

/**
 * Alert dialog for editing the server user name and password, filled in from AppPreferences.
 */
public final class ServerAuthDialog
  extends DialogFragment
{
  public static final int FLAG = 0;
  
  public ServerAuthDialog() {}
  
  @Override
  public final Dialog onCreateDialog(Bundle paramBundle) {
    // Inflated without a parent because the AlertDialog supplies the container through setView.
    View localView = View.inflate(requireContext(), R.layout.dialog_server_auth_credentials, null);
    EditText localUserNameText = (EditText)localView.findViewById(R.id.etUserName);
    String userName = AppPreferences.serverAuthUserName;
    // Both stored values must be non-null, since length() on null throws.
    localUserNameText.setText(userName.length() == 0 ? "" : userName);
    // Places the cursor after the existing user name.
    localUserNameText.setSelection(localUserNameText.getText().length());
    TextView localPasswordText = (EditText)localView.findViewById(R.id.etPassword);
    String password = AppPreferences.serverAuthPassword;
    localPasswordText.setText(password.length() == 0 ? "" : password);
    
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(requireContext());
    localBuilder.setTitle(R.string.change_credentials);
    AlertDialog localDialog = localBuilder.setView(localView).setPositiveButton(R.string.save, new SaveCredentialsClickListener(localView, this))
      .setNegativeButton(R.string.cancel, new CancelClickListener(this, 1)).create();
    Intrinsics.checkNotNullExpressionValue(localDialog, "Builder(requireContext()\u2026  }\n            .create()");
    return localDialog;
  }
}
