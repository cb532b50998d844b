package listeners;

import androidx.activity.ComponentActivity;

import app.concurrency.OneShot;

import com.wellazo.webwrapper.MainActivity;

import kd.n_2;

import xd.m_2;

public final class BackPressObserver extends m_2 implements wd.l_2 {
   public final MainActivity activity;

   public BackPressObserver(MainActivity activity) {
      super(1);
      this.activity = activity;
   }

   @Override
   public final Object invoke(Object value) {
      OneShot event = (OneShot)value;
      if (event != null) {
         // A null payload ends handling without any back navigation.
         Boolean handled = (Boolean)event.take();
         if (handled != null) {
            ComponentActivity activity = this.activity;
            handled.booleanValue();
            // The Boolean's value is ignored, and any non-null payload triggers c().
            activity.getOnBackPressedDispatcher().c();
         }
      }

      return n_2.a;
   }
}
