/*
 * Returns the activity's ViewModelStore on each invoke. MainActivity hands it to the navigation
 * ViewModelLazy as the place where the navigation view model is stored.
 */
package com.wellazo.webwrapper;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ActivityViewModelStoreProvider extends Lambda implements Function0 {
    public final ComponentActivity $activity;

    public ActivityViewModelStoreProvider(ComponentActivity activity) {
        super(0);
        this.$activity = activity;
    }

    @Override
    public final Object invoke() {
        ViewModelStore store = $activity.getViewModelStore();
        return store;
    }
}
