/*
 * Holds the suspended state of one call to ControlledRunner.cancelPreviousThenRun: the value it is
 * resumed with, the resume point in label, and the block and runner kept across suspension.
 */
package app.concurrency;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.jvm.functions.Function1;

@DebugMetadata(
        c = "com.wellazo.webwrapper.utils.ControlledRunner",
        f = "ConcurencyHelpers.kt",
        l = {113, 115},
        m = "cancelPreviousThenRun"
)
public final class CancelPreviousContinuation extends ContinuationImpl {
      public Object result;
      public int label;
      public Function1 block;
      public ControlledRunner controlledRunner;
      public final ControlledRunner<Object> runner;

      public CancelPreviousContinuation(ControlledRunner<Object> runner, Continuation<? super CancelPreviousContinuation> continuation) {
         super((Continuation) continuation);
         this.runner = runner;
      }

      @Override
      public final Object invokeSuspend(Object obj) {
         this.result = obj;
         // Sets the top bit of label but keeps the lower bits, then re-enters
         // cancelPreviousThenRun with a null block and this object, whose saved fields supply the
         // state.
         this.label |= Integer.MIN_VALUE;
         return this.runner.cancelPreviousThenRun((Function1)null, (Continuation)this);
      }
}
