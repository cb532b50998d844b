/*
 * Settings bottom sheet with five buttons for credentials, host, PR URL, loading a URL and the
 * log. onCreateView binds all five or throws naming the first one missing, checked in the order
 * credentials, host, PR URL, load URL, log. onViewCreated then hides four buttons with GONE and
 * attaches a click listener to every button, so only the log button is both shown and clickable.
 */
package app.settings;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.wellazo.webwrapper.R;
import com.wellazo.webwrapper.dialogs.DialogLogger;

import app.ui.click.FragmentActionClickListener;
import databinding.UrlSettingsBinding;
import handlers.DialogClickListener;
import kotlin.jvm.internal.Intrinsics;
import listeners.ButtonClickListener;
import views.ViewFinder;

public final class UrlSettingsDialog
  extends BottomSheetDialogFragment
{
  /**
   * Set in onCreateView and cleared in onDestroyView; every use in onViewCreated checks it for
   * null first.
   */
  public UrlSettingsBinding binding;
  
  public UrlSettingsDialog() {}
  
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(inflater, "inflater");
    getLifecycle().addObserver(new DialogLogger(UrlSettingsDialog.class));
    // missingId holds the ID being looked up, so the exception names the first missing button.
    View view = inflater.inflate(R.layout.dialog_url_settings, container, false);int missingId = R.id.btnChangeCredentials;
    // Example: if btnChangeHost is absent, missingId is R.id.btnChangeHost when the chain breaks,
    // and the message carries that resource name.
    Button changeCredentialsButton = (Button)ViewFinder.findChildViewById(view, R.id.btnChangeCredentials);
    if (changeCredentialsButton != null) {
      missingId = R.id.btnChangeHost;
      Button changeHostButton = (Button)ViewFinder.findChildViewById(view, R.id.btnChangeHost);
      if (changeHostButton != null) {
        missingId = R.id.btnChangePrUrl;
        Button changePrUrlButton = (Button)ViewFinder.findChildViewById(view, R.id.btnChangePrUrl);
        if (changePrUrlButton != null) {
          missingId = R.id.btnLoadUrl;
          Button loadUrlButton = (Button)ViewFinder.findChildViewById(view, R.id.btnLoadUrl);
          if (loadUrlButton != null) {
            missingId = R.id.btnShowLog;
            Button showLogButton = (Button)ViewFinder.findChildViewById(view, R.id.btnShowLog);
            if (showLogButton != null) {
              // The layout root must be a LinearLayout; any other root makes this cast throw
              // ClassCastException.
              LinearLayout root = (LinearLayout)view;
              binding = new UrlSettingsBinding(root, changeCredentialsButton, changeHostButton, changePrUrlButton, loadUrlButton, showLogButton);
              return root;
            }
          }
        }
      }
    }
    Resources resources = view.getResources();
    StringBuilder message = new StringBuilder();
    message.append("Missing required view with ID: ");
    // getResourceName puts the ID's resource name in the message rather than its number.
    message.append(resources.getResourceName(missingId));
    throw new NullPointerException(message.toString());
  }
  
  @Override
  public final void onDestroyView() {
    // Dropping the binding lets the destroyed view be collected; a new view gets a fresh binding
    // from onCreateView.
    binding = null;
    super.onDestroyView();
  }
  
  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(view, "view");
    super.onViewCreated(view, savedInstanceState);
    // Only the log button stays visible
    UrlSettingsBinding localBinding = binding;
    // Each hide step reads binding again and does nothing when it or the button is null.
    View localButton;
    if (localBinding != null) {
      localButton = localBinding.changePrUrlButton;
    } else {
      localButton = null;
    }
    if (localButton != null) {
      // GONE: the hidden button takes no space in the layout.
      localButton.setVisibility(View.GONE);
    }
    
    localBinding = binding;
    if (localBinding != null) {
      localButton = localBinding.loadUrlButton;
    } else {
      localButton = null;
    }
    if (localButton != null) {
      localButton.setVisibility(View.GONE);
    }
    
    localBinding = binding;
    if (localBinding != null) {
      localButton = localBinding.changeCredentialsButton;
    } else {
      localButton = null;
    }
    if (localButton != null) {
      localButton.setVisibility(View.GONE);
    }
    
    localBinding = binding;
    if (localBinding != null) {
      localButton = localBinding.changeHostButton;
    } else {
      localButton = null;
    }
    if (localButton != null) {
      localButton.setVisibility(View.GONE);
    }
    
    // Listeners are attached to the hidden buttons too, so making one visible again needs no
    // further wiring.
    localBinding = binding;
    if (localBinding != null)
    {
      localButton = localBinding.changePrUrlButton;
      if (localButton != null) {
        // Index 0 makes UrlSettingsClickListener open the postfix editor.
        localButton.setOnClickListener(new UrlSettingsClickListener(this, 0));
      }
    }
    
    localBinding = binding;
    if (localBinding != null)
    {
      localButton = localBinding.changeHostButton;
      if (localButton != null) {
        // The host, load-URL and credentials buttons go to three other listener classes with
        // action codes 6, 8 and 9.
        localButton.setOnClickListener(new FragmentActionClickListener(this, 6));
      }
    }
    
    localBinding = binding;
    if (localBinding != null)
    {
      localButton = localBinding.loadUrlButton;
      if (localButton != null) {
        localButton.setOnClickListener(new ButtonClickListener(this, 8));
      }
    }
    
    localBinding = binding;
    if (localBinding != null)
    {
      localButton = localBinding.changeCredentialsButton;
      if (localButton != null) {
        localButton.setOnClickListener(new DialogClickListener(this, 9));
      }
    }
    
    localBinding = binding;
    if (localBinding != null)
    {
      localButton = localBinding.showLogButton;
      if (localButton != null) {
        // Index 1 makes UrlSettingsClickListener show LogDialog and dismiss this sheet.
        localButton.setOnClickListener(new UrlSettingsClickListener(this, 1));
      }
    }
  }
}
