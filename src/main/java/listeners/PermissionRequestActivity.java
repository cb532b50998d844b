/*
 * Base activity that owns a DownloadHelper for its subclasses. It binds the helper to itself, with
 * the callback from provideSettings, only between onStart and onStop.
 */
package listeners;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.webview.DownloadHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

public abstract class PermissionRequestActivity extends AppCompatActivity {
   public final DownloadHelper permissionHelper;

   public PermissionRequestActivity() {
      // Registered during construction, since AndroidX requires activity-result launchers to be
      // registered before the activity reaches STARTED.
      ActivityResultLauncher launcher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
         // The storage permission asked for a pending download: once granted, the download goes on.
         if (granted) {
            requestPermissions();
         }
      });
      this.permissionHelper = new DownloadHelper(launcher);
   }

   public abstract Function4<String, String, String, String, Unit> provideSettings();

   @Override
   public void onStart() {
      super.onStart();
      DownloadHelper helper = this.permissionHelper;
      helper.activity = this;
      helper.completionCallback = this.provideSettings();
   }

   @Override
   public void onStop() {
      // Both references are cleared before super.onStop, so the helper keeps neither the stopped
      // activity nor its callback.
      DownloadHelper helper = this.permissionHelper;
      helper.activity = null;
      helper.completionCallback = null;
      super.onStop();
   }

   public void requestPermissions() {
      DownloadHelper.downloadWithGuessedName(this.permissionHelper);
   }
}
