/*
 * Static pass-throughs to ViewBindings.findChildViewById and Kotlin's lazy, so Java screens can
 * call them directly; the child lookup yields null when no view has the id.
 */
package views;

import android.view.View;

import androidx.viewbinding.ViewBindings;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/** The view-binding helpers the screens use. */
public final class ViewFinder {
    public static <T extends View> T findChildViewById(View rootView, int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }

    public static <T> Lazy<T> lazy(Function0<? extends T> initializer) {
        return LazyKt.lazy(initializer);
    }
}
