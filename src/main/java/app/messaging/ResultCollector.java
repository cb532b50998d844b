/*
 * Reports success on a wrapped SDK callback when a result arrives and returns Unit. The value
 * passed in does not reach the callback.
 */
package app.messaging;

import com.fentetec.mobile.sdk.FentetecMobile;

import app.coroutine.ResultCallback;
import callbacks.VoidCallback;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class ResultCollector<T> implements ResultCallback {
    public final FentetecMobile.Callback<Void> callback;

    public ResultCollector(VoidCallback voidCallback) {
        this.callback = voidCallback;
    }

    @Override
    public final Object onResult(Object obj, Continuation continuation) {
        Unit unit;
        FentetecMobile.Callback<Void> handler = this.callback;
        // A null callback skips the success call without error.
        if (handler != null) {
            handler.onSuccess();
            unit = Unit.INSTANCE;
        } else {
            unit = null;
        }
        // The method returns Unit.INSTANCE whether or not onSuccess was called, and it does not
        // suspend.
        if ((Object) unit == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return unit;
        }
        return Unit.INSTANCE;
    }
}
