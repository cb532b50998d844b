package listeners;

import xd.l_2;
import xd.v_2;

public final class BroadcastExceptionHandler implements Thread.UncaughtExceptionHandler {
   public final Thread.UncaughtExceptionHandler defaultHandler;

   public BroadcastExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
      this.defaultHandler = defaultHandler;
   }

   @Override
   public final void uncaughtException(Thread thread, Throwable exception) {
      // Matches by simple class name, so this exception is swallowed. Everything else goes to the
      // previous handler, if there is one.
      if (!l_2.a(v_2.a(exception.getClass()).b(), "CannotDeliverBroadcastException")) {
         Thread.UncaughtExceptionHandler handler = this.defaultHandler;
         if (handler != null) {
            handler.uncaughtException(thread, exception);
         }
      }

   }
}
