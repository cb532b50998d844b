/*
 * Supplies the activity's default CreationExtras on each invoke; MainActivity passes it as the
 * extras producer of its player ViewModelLazy, which calls it only when that view model is first
 * requested.
 */
package com.wellazo.webwrapper;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ActivityCreationExtrasFactory extends Lambda implements Function0 {
    public final ComponentActivity $activity;

    public ActivityCreationExtrasFactory(ComponentActivity activity) {
        super(0);
        this.$activity = activity;
    }

    @Override
    public final Object invoke() {
        ComponentActivity activity = this.$activity;
        CreationExtras extras = activity.getDefaultViewModelCreationExtras();
        return extras;
    }
}
