package app.bridgesupport;

import android.webkit.ValueCallback;

import kotlin.jvm.functions.Function1;

/** Hands the result of a page script to a Kotlin function. */
public final class ValueCallbackWrapper implements ValueCallback<String> {
    public final Function1<String, ?> action;

    public ValueCallbackWrapper(Function1<String, ?> action) {
        this.action = action;
    }

    @Override
    public void onReceiveValue(String value) {
        action.invoke(value);
    }
}
