package listeners;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import app.webview.DownloadHelper;

import kd.n_2;

import wd.r_2;

public abstract class PermissionRequestActivity extends AppCompatActivity {
   public static final int DEFAULT_FLAGS = 0;
   public final DownloadHelper permissionHelper;

   public PermissionRequestActivity() {
      // Registered in the constructor because result launchers must be registered before the
      // activity starts.
      ActivityResultLauncher launcher = registerForActivityResult(new e.e_2(), new s0.b_2(this, 15));
      this.permissionHelper = new DownloadHelper(launcher);
   }

   public abstract r_2<String, String, String, String, n_2> provideSettings();

   @Override
   public void onStart() {
      super.onStart();
      DownloadHelper helper = this.permissionHelper;
      // The helper holds this activity only between onStart and onStop.
      helper.activity = this;
      helper.completionCallback = this.provideSettings();
   }

   @Override
   public void onStop() {
      DownloadHelper helper = this.permissionHelper;
      // Cleared so the helper keeps no reference to a stopped activity.
      helper.activity = null;
      helper.completionCallback = null;
      super.onStop();
   }

   public void requestPermissions() {
      DownloadHelper.downloadWithGuessedName(this.permissionHelper);
   }
}
