/*
 * Returns the activity's default CreationExtras on each invoke. MainActivity gives it to the
 * navigation ViewModelLazy as its extras producer, together with ActivityViewModelStoreProvider as
 * the store.
 */
package com.wellazo.webwrapper;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ActivityCreationExtrasProvider extends Lambda implements Function0 {
    public final ComponentActivity $activity;

    public ActivityCreationExtrasProvider(ComponentActivity activity) {
        super(0);
        this.$activity = activity;
    }

    @Override
    public final Object invoke() {
        CreationExtras extras = $activity.getDefaultViewModelCreationExtras();
        return extras;
    }
}
