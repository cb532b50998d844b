/*
 * Bottom sheet with two image-source buttons, camera and gallery. onCreateView binds both buttons
 * or throws an exception naming the first missing one. If the sheet is dismissed while resultSent
 * is false, it posts a NavigationDepthEvent carrying the navigationalDepth argument.
 */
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

public final class TakeImageDialog
  extends BottomSheetDialogFragment
{
  /**
   * While false, dismissal posts a NavigationDepthEvent; once true, dismissal posts nothing.
   */
  public boolean resultSent;
  /**
   * Non-null only between a successful onCreateView and onDestroyView.
   */
  public TakeImageBinding binding;
  
  public TakeImageDialog() {}
  
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(inflater, "inflater");
    getLifecycle().addObserver(new DialogLogger(TakeImageDialog.class));
    // missingId holds the ID being looked up, so the exception names the first missing button.
    View view = inflater.inflate(R.layout.dialog_take_image, container, false);int missingId = R.id.btnOpenCamera;
    Button openCameraButton = (Button)ViewFinder.findChildViewById(view, R.id.btnOpenCamera);
    if (openCameraButton != null) {
      missingId = R.id.btnOpenGallery;
      Button openGalleryButton = (Button)ViewFinder.findChildViewById(view, R.id.btnOpenGallery);
      if (openGalleryButton != null)
      {
        // Reached only when both buttons were found; the layout root must be a LinearLayout or
        // this cast throws.
        binding = new TakeImageBinding((LinearLayout)view, openCameraButton, openGalleryButton);
        return binding.root;
      }
    }
    Resources resources = view.getResources();
    StringBuilder message = new StringBuilder();
    message.append("Missing required view with ID: ");
    // getResourceName turns the numeric ID into its resource name, so the message names the
    // missing button.
    message.append(resources.getResourceName(missingId));
    throw new NullPointerException(message.toString());
  }
  
  @Override
  public final void onDestroyView() {
    binding = null;
    super.onDestroyView();
  }
  
  @Override
  public final void onDismiss(DialogInterface dialog) {
    Intrinsics.checkNotNullParameter(dialog, "dialog");
    if (!resultSent) {
      // requireArguments throws when the sheet was created without arguments; a missing
      // navigationalDepth key is sent as an empty string.
      String depth = requireArguments().getString("navigationalDepth");
      if (depth == null) {
        depth = "";
      }
      EventBus.getDefault().post(new NavigationDepthEvent(depth));
    }
    super.onDismiss(dialog);
  }
  
  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(view, "view");
    super.onViewCreated(view, savedInstanceState);
    // Camera and gallery both use action code 10, but through different listener classes; a null
    // binding or button leaves that button without a listener.
    TakeImageBinding localBinding = binding;
    if (localBinding != null) {
      View localButton = localBinding.openCameraButton;
      if (localButton != null) {
        localButton.setOnClickListener(new ButtonClickListener(this, 10));
      }
    }
    localBinding = binding;
    if (localBinding != null) {
      View localButton = localBinding.openGalleryButton;
      if (localButton != null) {
        localButton.setOnClickListener(new DialogClickListener(this, 10));
      }
    }
  }
}
