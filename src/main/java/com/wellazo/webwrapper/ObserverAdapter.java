/*
 * Adapts a Kotlin Function1 to a LiveData Observer by passing each changed value straight to the
 * listener; MainActivity wraps all its observers this way. Equality and hash code follow the
 * wrapped listener, not the adapter object.
 */
package com.wellazo.webwrapper;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

public final class ObserverAdapter implements Observer, FunctionAdapter {
    public final Function1 listener;

    public ObserverAdapter(Function1 listener) {
        this.listener = listener;
    }

    @Override
    public final void onChanged(Object value) {
        listener.invoke(value);
    }

    /**
     * Equal only to another Observer that is also a FunctionAdapter wrapping an equal listener,
     * such as two adapters around one TitleObserver. hashCode uses the same listener, so equals
     * and hashCode stay consistent.
     */
    @Override
    public final boolean equals(Object other) {
        boolean isSameListener = other instanceof Observer;
        if (isSameListener) {
            isSameListener = other instanceof FunctionAdapter;
            if (isSameListener) {
                Object otherDelegate = ((FunctionAdapter) other).getFunctionDelegate();
                isSameListener = Intrinsics.areEqual(listener, otherDelegate) ? true : false;
            } else {
                isSameListener = false;
            }
        } else {
            isSameListener = false;
        }
        return isSameListener;
    }

    @Override
    public final Function<?> getFunctionDelegate() {
        return listener;
    }

    @Override
    public final int hashCode() {
        return listener.hashCode();
    }
}
