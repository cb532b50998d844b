/*
 * Holds the suspension state for getMessageResult. On resume it stores the incoming result in L$0,
 * flags label and calls getMessageResult again with itself as the continuation. A suspended marker
 * is handed straight back, and any other value is wrapped in a ResultBox.
 */
package app.messaging;

import coroutines.Continuation;
import intrinsics.CoroutineSingletons;
import continuations.CoroutineMetadata;
import continuations.ContinuationBase;
import core.ResultBox;
import runtime.MessageStreamExtensionsKt;

@CoroutineMetadata(c = "com.fentetec.mobile.sdk.MessageStreamExtensionsKt", f = "MessageStreamExtensions.kt", l = 51, m = "getMessageResult")
public final class MessageResultContinuation extends ContinuationBase {
    public Object L$0;
    public int label;

    public MessageResultContinuation(Continuation<? super MessageResultContinuation> continuation) {
        super((Continuation) continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.L$0 = obj;
        // Sets the sign bit of label before re-entry and leaves the lower bits untouched.
        this.label |= Integer.MIN_VALUE;
        // The null first argument is passed as is; this object carries the state that
        // getMessageResult needs.
        obj = MessageStreamExtensionsKt.getMessageResult(null, this);
        if (obj == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return obj;
        }
        return new ResultBox(obj);
    }
}
