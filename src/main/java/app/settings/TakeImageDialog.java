package app.settings;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import org.greenrobot.eventbus.EventBus;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.wellazo.webwrapper.R;
import com.wellazo.webwrapper.dialogs.DialogLogger;

import app.events.NavigationDepthEvent;
import handlers.DialogClickListener;
import kotlin.jvm.internal.Intrinsics;
import layouts.TakeImageBinding;
import listeners.ButtonClickListener;
import views.ViewFinder;

/**
 * Bottom sheet that offers camera or gallery. It needs arguments, because onDismiss calls
 * requireArguments().
 */
public final class TakeImageDialog
  extends BottomSheetDialogFragment
{
  public static final int FLAG = 0;
  /**
   * While this is false, dismissing posts a NavigationDepthEvent. Once it is true, dismissal posts
   * nothing.
   */
  public boolean resultSent;
  public TakeImageBinding binding;
  
  public TakeImageDialog() {}
  
  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
    Intrinsics.checkNotNullParameter(paramLayoutInflater, "inflater");
    getLifecycle().addObserver(new DialogLogger(TakeImageDialog.class));
    // i holds the ID being looked up, so the exception names the first button that is missing.
    View localView = paramLayoutInflater.inflate(R.layout.dialog_take_image, paramViewGroup, false);int i = R.id.btnOpenCamera;
    Button localButton1 = (Button)ViewFinder.findChildViewById(localView, R.id.btnOpenCamera);
    if (localButton1 != null) {
      i = R.id.btnOpenGallery;
      Button localButton2 = (Button)ViewFinder.findChildViewById(localView, R.id.btnOpenGallery);
      if (localButton2 != null)
      {
        binding = new TakeImageBinding((LinearLayout)localView, localButton1, localButton2);
        return (LinearLayout)binding.root;
      }
    }
    Resources localResources = localView.getResources();
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("Missing required view with ID: ");
    localStringBuilder.append(localResources.getResourceName(i));
    throw new NullPointerException(localStringBuilder.toString());
  }
  
  @Override
  public final void onDestroyView() {
    binding = null;
    super.onDestroyView();
  }
  
  @Override
  public final void onDismiss(DialogInterface paramDialogInterface) {
    // Runs for every dismissal, including the back button and taps outside the sheet.
    Intrinsics.checkNotNullParameter(paramDialogInterface, "dialog");
    if (!resultSent) {
      // A missing "navigationalDepth" argument is sent as an empty string.
      String str = requireArguments().getString("navigationalDepth");
      if (str == null) {
        str = "";
      }
      EventBus.getDefault().post(new NavigationDepthEvent(str));
    }
    super.onDismiss(paramDialogInterface);
  }
  
  @Override
  public final void onViewCreated(View paramView, Bundle paramBundle) {
    Intrinsics.checkNotNullParameter(paramView, "view");
    super.onViewCreated(paramView, paramBundle);
    TakeImageBinding localBinding = binding;
    if (localBinding != null) {
      View localButton = (Button)localBinding.openCameraButton;
      if (localButton != null) {
        localButton.setOnClickListener(new ButtonClickListener(this, 10));
      }
    }
    localBinding = binding;
    if (localBinding != null) {
      View localButton = (Button)localBinding.openGalleryButton;
      if (localButton != null) {
        localButton.setOnClickListener(new DialogClickListener(this, 10));
      }
    }
  }
}
