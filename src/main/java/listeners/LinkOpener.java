/*
 * Consumes each OneShot holding a (Boolean, String) pair from MainActivity and opens the URL. It
 * uses either a system ACTION_VIEW intent or the app's ExternalLinkActivity, which receives the
 * URL in the ExternalLinkActivityUrl extra. A null event or a null take() result does nothing.
 */
package listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.concurrency.FileLogging;
import app.concurrency.OneShot;

import com.wellazo.webwrapper.ExternalLinkActivity;
import com.wellazo.webwrapper.MainActivity;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

public final class LinkOpener extends Lambda implements Function1 {
   public final MainActivity activity;

   public LinkOpener(MainActivity activity) {
      super(1);
      this.activity = activity;
   }

   @Override
   public final Object invoke(Object value) {
      OneShot event = (OneShot)value;
      if (event != null) {
         Pair pair = (Pair)event.take();
         if (pair != null) {
            // The activity serves as the Context, so startActivity needs no new-task flag.
            Context context = this.activity;
            // The pair's first value selects external opening, and its second is the URL.
            boolean openExternally = (Boolean)pair.getFirst();
            String url = (String)pair.getSecond();
            if (openExternally) {
               try {
                  Intent intent = new Intent(Intent.ACTION_VIEW);
                  intent.setData(Uri.parse(url));
                  context.startActivity(intent);
               } catch (Exception exception) {
                  // Launch failures, such as no app handling the URI, are reported to FileLogging
                  // and not rethrown.
                  FileLogging.reportException(exception, false);
               }
            } else {
               Intent intent = new Intent(context, ExternalLinkActivity.class);
               intent.putExtra("ExternalLinkActivityUrl", url);
               // Not inside the try block, so a failure here propagates to the caller.
               context.startActivity(intent);
            }
         }
      }

      return Unit.INSTANCE;
   }
}
