/*
 * Takes the payload from each OneShot event and, when there is one, sends a back press through the
 * MainActivity's OnBackPressedDispatcher. A null event, or a null result from take(), does
 * nothing.
 */
package listeners;

import androidx.activity.ComponentActivity;

import app.concurrency.OneShot;

import com.wellazo.webwrapper.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

public final class BackPressObserver extends Lambda implements Function1 {
   public final MainActivity activity;

   public BackPressObserver(MainActivity activity) {
      super(1);
      this.activity = activity;
   }

   @Override
   public final Object invoke(Object value) {
      // The cast assumes the observed value is a OneShot; any other type throws.
      OneShot event = (OneShot)value;
      if (event != null) {
         Boolean handled = (Boolean)event.take();
         if (handled != null) {
            ComponentActivity activity = this.activity;
            handled.booleanValue();
            // The Boolean's value is ignored, and any non-null payload triggers onBackPressed().
            activity.getOnBackPressedDispatcher().onBackPressed();
         }
      }

      return Unit.INSTANCE;
   }
}
