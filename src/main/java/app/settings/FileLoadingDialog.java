/*
 * Bottom sheet offering to load a file, holding a DownloadHelper that downloads once storage
 * permission is granted. The constructor registers a permission launcher whose callback starts
 * downloadWithGuessedName, and hands that launcher to the helper. Between onStart and onStop the
 * helper holds this fragment, and the view binding exists only between onCreateView and
 * onDestroyView. Factory.newInstance packs the download details into the fragment arguments.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.wellazo.webwrapper.R;
import com.wellazo.webwrapper.dialogs.DialogLogger;

import app.ui.click.FragmentActionClickListener;
import app.webview.DownloadHelper;
import databinding.FileLoadingBinding;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import listeners.ButtonClickListener;

public final class FileLoadingDialog
  extends BottomSheetDialogFragment
{
  public FileLoadingBinding binding;
  public final DownloadHelper downloadHelper;
  
  public FileLoadingDialog()
  {
    FileLoadingDialog dialog = this;
    // registerForActivityResult has to be called before the fragment is created, so the launcher
    // is made here in the constructor; on denial the callback does nothing.
    ActivityResultLauncher launcher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
      if (isGranted) {
        DownloadHelper.downloadWithGuessedName(dialog.downloadHelper);
      }
    });
    Intrinsics.checkNotNullExpressionValue(launcher, "registerForActivityResul\u2026iveFile()\n        }\n    }");
    downloadHelper = new DownloadHelper(launcher);
  }
  
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(inflater, "inflater");
    getLifecycle().addObserver(new DialogLogger(FileLoadingDialog.class));
    binding = FileLoadingBinding.bind(inflater.inflate(R.layout.dialog_file_loading, container, false));
    return binding.root;
  }
  
  @Override
  public final void onDestroyView() {
    // Dropping the binding lets the destroyed view be collected while the fragment itself lives
    // on.
    binding = null;
    super.onDestroyView();
  }
  
  @Override
  public final void onStart() {
    super.onStart();
    // The helper sees this fragment only while it is started; onStop clears the reference again.
    downloadHelper.fragment = this;
  }
  
  @Override
  public final void onStop() {
    downloadHelper.fragment = null;
    super.onStop();
  }
  
  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(view, "view");
    super.onViewCreated(view, savedInstanceState);
    // Each button is wired only when both the binding and that button are non-null.
    FileLoadingBinding localBinding = binding;
    if (localBinding != null) {
      View localButton = localBinding.btnCancel;
      if (localButton != null) {
        localButton.setOnClickListener(new FragmentActionClickListener(this, 7));
      }
    }
    localBinding = binding;
    if (localBinding != null) {
      View localButton = localBinding.btnLoadFile;
      if (localButton != null) {
        localButton.setOnClickListener(new ButtonClickListener(this, 9));
      }
    }
  }
  
  public static final class Factory
  {
    public static FileLoadingDialog newInstance(String url, String fileName, String mimeType, String userAgent) {
      FileLoadingDialog dialog = new FileLoadingDialog();
      // Stores the four values under the keys url, fileName, mimeType and userAgent.
      dialog.setArguments(androidx.core.os.BundleKt.bundleOf(new Pair<>("url", url), new Pair<>("fileName", fileName), new Pair<>("mimeType", mimeType),
        new Pair<>("userAgent", userAgent)));
      return dialog;
    }
  }
}
