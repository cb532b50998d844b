/*
 * Returns the activity's default ViewModelProvider.Factory on each invoke. MainActivity uses it as
 * the factory producer of the navigation view model only when NavigationViewModelFactory.INSTANCE
 * is null.
 */
package com.wellazo.webwrapper;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ActivityDefaultFactoryProvider extends Lambda implements Function0 {
    public final ComponentActivity $activity;

    public ActivityDefaultFactoryProvider(ComponentActivity activity) {
        super(0);
        this.$activity = activity;
    }

    @Override
    public final Object invoke() {
        ComponentActivity activity = this.$activity;
        ViewModelProvider.Factory factory = activity.getDefaultViewModelProviderFactory();
        return factory;
    }
}
