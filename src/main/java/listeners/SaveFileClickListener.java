/*
 * Click handler that hands a prepared download (URL, file name, MIME type, user agent) to the
 * ExternalLinkActivity's DownloadHelper and then closes that activity.
 */
package listeners;

import android.view.View;

import com.wellazo.webwrapper.ExternalLinkActivity;

public final class SaveFileClickListener implements View.OnClickListener {
   public final ExternalLinkActivity activity;
   public final String url;
   public final String fileName;
   public final String mimeType;
   public final String userAgent;

   public SaveFileClickListener(ExternalLinkActivity activity, String url, String fileName, String mimeType, String userAgent) {
      this.activity = activity;
      this.url = url;
      this.fileName = fileName;
      this.mimeType = mimeType;
      this.userAgent = userAgent;
   }

   @Override
   public final void onClick(View view) {
      ExternalLinkActivity activity = this.activity;
      String url = this.url;
      String fileName = this.fileName;
      String mimeType = this.mimeType;
      String userAgent = this.userAgent;
      activity.permissionHelper.enqueueDownload(url, fileName, mimeType, userAgent);
      // finish runs after enqueueDownload, so the request is handed over before the activity goes
      // away; all values were fixed at construction.
      activity.finish();
   }
}
