/*
 * Shared dialog button handler whose kind picks one of two actions: kind 0 closes an
 * EditTextDialog, and any other kind asks for storage-write permission through a DownloadHelper.
 */
package app.settings;

import android.Manifest;
import android.content.DialogInterface;

import com.wellazo.webwrapper.dialogs.EditTextDialog;

import app.webview.DownloadHelper;
import kotlin.jvm.internal.Intrinsics;

/**
 * Kind 0 expects a EditTextDialog as target. Any other kind expects a DownloadHelper, and a
 * mismatch throws ClassCastException.
 */
public final class DismissOrPermissionClickListener
  implements DialogInterface.OnClickListener
{
  public final int kind;
  public final Object target;
  
  public DismissOrPermissionClickListener(Object target, int kind) {
    this.kind = kind;this.target = target;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Example: kind 0 with an EditTextDialog target dismisses it; kind 3 treats the target as a
    // DownloadHelper, and the permission result goes to the callback that helper's launcher was
    // registered with.
    switch (kind)
    {
    case 0: 
    {
      EditTextDialog textInputDialog = (EditTextDialog)target;
      Intrinsics.checkNotNullParameter(textInputDialog, "this$0");
      textInputDialog.dismiss();
      return;
    }
    default: 
    {
      DownloadHelper downloadHelper = (DownloadHelper)target;
      Intrinsics.checkNotNullParameter(downloadHelper, "this$0");
      downloadHelper.permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      return;
    }
    }
  }
}
