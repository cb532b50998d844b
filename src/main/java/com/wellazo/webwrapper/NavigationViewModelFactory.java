/*
 * A single shared producer, created in the static block, that returns a new
 * NavigationViewModel.Factory on each invoke. MainActivity passes INSTANCE as the factory producer
 * of its navigation ViewModelLazy.
 */
package com.wellazo.webwrapper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.navigation.NavigationViewModel;

public final class NavigationViewModelFactory extends Lambda implements Function0 {
    public static final NavigationViewModelFactory INSTANCE;

    public NavigationViewModelFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new NavigationViewModel.Factory();
    }

    static {
        NavigationViewModelFactory factory = new NavigationViewModelFactory();
        INSTANCE = factory;
    }
}
