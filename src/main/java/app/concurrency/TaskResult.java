/*
 * Carries either a value (Success) or an ApiException (Failure); the other field is null.
 */
package app.concurrency;

import com.google.android.gms.common.api.ApiException;

public abstract class TaskResult<T> {
   public final T value;
   public final Exception exception;

   public TaskResult(Object value, Exception exception) {
      this.value = (T) value;
      this.exception = exception;
   }

   public TaskResult() {
      // throw null raises a NullPointerException, so this constructor can never complete.
      throw null;
   }

   public static final class Failure<T> extends TaskResult<T> {
      public Failure(ApiException exception) {
         super(null, exception);
      }
   }

   public static final class Success<T> extends TaskResult<T> {
      public Success(T value) {
         super(value, null);
      }
   }
}
