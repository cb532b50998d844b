package app.ui.click;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import app.logview.LogDialog;

import java.io.File;
import java.util.List;

/**
 * Shares the log file of LogDialog, whatever the kind (LogDialog passes 1). target and extra must
 * have the types their kind casts them to, or the
 * click throws ClassCastException.
 */
public final class ActionClickListener implements View.OnClickListener {
   public final int kind;
   public final Object target;
   public final Object extra;

   public ActionClickListener(int kind, Object target, Object extra) {
      this.kind = kind;
      this.target = target;
      this.extra = extra;
   }

   @Override
   public final void onClick(View view) {
      switch(this.kind) {
      default:
         File file = (File)this.target;
         LogDialog dialog = (LogDialog)this.extra;
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(file, "$file");
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialog, "this$0");
         // If the log file is missing, the click does nothing.
         if (file.exists()) {
            Context ctx = dialog.requireContext();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(ctx, "fragment.requireContext()");
            // The authority is the package name plus ".fileprovider", so it has to match the
            // FileProvider declared for this app or getUriForFile rejects it.
            Uri uri = FileProvider.getUriForFile(ctx, ctx.getApplicationContext().getPackageName() + ".fileprovider", file);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(uri, "uri");
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/txt");
            // Lets the chosen receiver read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Android SA log file");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            Intent chooser = Intent.createChooser(intent, "Share log file");
            // Explicitly grant read access to every app that can handle the share on API 30+
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
               kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(chooser, "chooser");
               // Lists only activities that could accept this implicit chooser intent.
               List<ResolveInfo> resInfoList = ctx.getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
               kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(resInfoList, "context.packageManager.q\u2026CH_DEFAULT_ONLY\n        )");
               for (ResolveInfo info : resInfoList) {
                  // Grants read access only, per package.
                  ctx.grantUriPermission(info.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
               }
            }

            ctx.startActivity(chooser);
         }
         return;
      }
   }
}
