/*
 * Same forwarding as ErrorHandler, but built from a VoidCallbackAlt: a received ApiError goes to
 * the callback's onFailure, and Unit is returned.
 */
package app.messaging;

import com.fentetec.mobile.sdk.FentetecMobile;

import app.coroutine.ErrorCallback;
import callbacks.VoidCallbackAlt;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class ErrorHandlerAlt implements ErrorCallback {
    public final FentetecMobile.Callback<Void> callback;

    public ErrorHandlerAlt(VoidCallbackAlt voidCallback) {
        this.callback = voidCallback;
    }

    @Override
    public final Unit onError(ApiError apiErr) {
        Unit unit;
        FentetecMobile.Callback<Void> handler = this.callback;
        // If no callback was supplied, the error is dropped without notice.
        if (handler != null) {
            handler.onFailure(apiErr);
            unit = Unit.INSTANCE;
        } else {
            unit = null;
        }
        // In both branches the caller gets Unit.INSTANCE back.
        if ((Object) unit == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return unit;
        }
        return Unit.INSTANCE;
    }
}
