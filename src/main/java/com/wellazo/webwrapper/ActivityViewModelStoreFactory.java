/*
 * Returns the activity's ViewModelStore on each invoke. The player view model that MainActivity
 * gets through ViewModelLazy is therefore kept in that activity's store and lives as long as the
 * store does.
 */
package com.wellazo.webwrapper;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ActivityViewModelStoreFactory extends Lambda implements Function0 {
    public final ComponentActivity $activity;

    public ActivityViewModelStoreFactory(ComponentActivity activity) {
        super(0);
        this.$activity = activity;
    }

    @Override
    public final Object invoke() {
        ComponentActivity activity = this.$activity;
        ViewModelStore store = activity.getViewModelStore();
        return store;
    }
}
