/*
 * Uncaught-exception handler that swallows exceptions whose simple class name is
 * CannotDeliverBroadcastException and forwards every other exception to the handler it wraps.
 */
package listeners;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class BroadcastExceptionHandler implements Thread.UncaughtExceptionHandler {
   public final Thread.UncaughtExceptionHandler defaultHandler;

   public BroadcastExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
      this.defaultHandler = defaultHandler;
   }

   @Override
   public final void uncaughtException(Thread thread, Throwable exception) {
      // Matching is by simple name only, so a class of that name in any package is swallowed.
      if (!Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(exception.getClass()).getSimpleName(), "CannotDeliverBroadcastException")) {
         Thread.UncaughtExceptionHandler handler = this.defaultHandler;
         // With no wrapped handler, other exceptions are dropped too.
         if (handler != null) {
            handler.uncaughtException(thread, exception);
         }
      }

   }
}
