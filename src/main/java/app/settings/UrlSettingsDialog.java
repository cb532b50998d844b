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

/**
 * Bottom sheet of URL and debug actions. The binding exists only between onCreateView and
 * onDestroyView.
 */
public final class UrlSettingsDialog
  extends BottomSheetDialogFragment
{
  public static final int FLAG = 0;
  public UrlSettingsBinding binding;
  
  public UrlSettingsDialog() {}
  
  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
    Intrinsics.checkNotNullParameter(paramLayoutInflater, "inflater");
    getLifecycle().addObserver(new DialogLogger(UrlSettingsDialog.class));
    // i holds the ID being looked up, so the exception names the first button that is missing.
    View localView = paramLayoutInflater.inflate(R.layout.dialog_url_settings, paramViewGroup, false);int i = R.id.btnChangeCredentials;
    Button localButton1 = (Button)ViewFinder.findChildViewById(localView, R.id.btnChangeCredentials);
    if (localButton1 != null) {
      i = R.id.btnChangeHost;
      Button localButton2 = (Button)ViewFinder.findChildViewById(localView, R.id.btnChangeHost);
      if (localButton2 != null) {
        i = R.id.btnChangePrUrl;
        Button localButton3 = (Button)ViewFinder.findChildViewById(localView, R.id.btnChangePrUrl);
        if (localButton3 != null) {
          i = R.id.btnLoadUrl;
          Button localButton4 = (Button)ViewFinder.findChildViewById(localView, R.id.btnLoadUrl);
          if (localButton4 != null) {
            i = R.id.btnShowLog;
            Button localButton5 = (Button)ViewFinder.findChildViewById(localView, R.id.btnShowLog);
            if (localButton5 != null) {
              // The layout root must be a LinearLayout. Any other root type throws
              // ClassCastException here.
              LinearLayout localLayout = (LinearLayout)localView;
              binding = new UrlSettingsBinding(localLayout, localButton1, localButton2, localButton3, localButton4, localButton5);
              return localLayout;
            }
          }
        }
      }
    }
    Resources localResources = localView.getResources();
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("Missing required view with ID: ");
    localStringBuilder.append(localResources.getResourceName(i));
    // One missing button fails the whole inflation instead of leaving a binding with null fields.
    throw new NullPointerException(localStringBuilder.toString());
  }
  
  @Override
  public final void onDestroyView() {
    // Cleared so the fragment keeps no views once its view is destroyed. The null checks in
    // onViewCreated rely on this.
    binding = null;
    super.onDestroyView();
  }
  
  @Override
  public final void onViewCreated(View paramView, Bundle paramBundle) {
    Intrinsics.checkNotNullParameter(paramView, "view");
    super.onViewCreated(paramView, paramBundle);
    // Only the log button stays visible
    UrlSettingsBinding localBinding = binding;
    View localButton;
    if (localBinding != null) {
      localButton = localBinding.changePrUrlButton;
    } else {
      localButton = null;
    }
    if (localButton != null) {
      // 8 is View.GONE, so the hidden button takes no space in the layout.
      localButton.setVisibility(8);
    }
    
    localBinding = binding;
    if (localBinding != null) {
      localButton = localBinding.loadUrlButton;
    } else {
      localButton = null;
    }
    if (localButton != null) {
      localButton.setVisibility(8);
    }
    
    localBinding = binding;
    if (localBinding != null) {
      localButton = localBinding.changeCredentialsButton;
    } else {
      localButton = null;
    }
    if (localButton != null) {
      localButton.setVisibility(8);
    }
    
    localBinding = binding;
    if (localBinding != null) {
      localButton = localBinding.changeHostButton;
    } else {
      localButton = null;
    }
    if (localButton != null) {
      localButton.setVisibility(8);
    }
    
    // The hidden buttons still get listeners, so making one visible again is enough for it to
    // work.
    localBinding = binding;
    if (localBinding != null)
    {
      localButton = localBinding.changePrUrlButton;
      if (localButton != null) {
        localButton.setOnClickListener(new UrlSettingsClickListener(this, 0));
      }
    }
    
    localBinding = binding;
    if (localBinding != null)
    {
      localButton = localBinding.changeHostButton;
      if (localButton != null) {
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
        // Index 1 sends UrlSettingsClickListener to the log dialog.
        localButton.setOnClickListener(new UrlSettingsClickListener(this, 1));
      }
    }
  }
}
