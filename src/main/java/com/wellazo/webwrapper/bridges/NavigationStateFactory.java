/*
 * Shared singleton lambda that creates a new NavigationViewModel.Factory on every invoke;
 * NavigationBridge.pull passes it as the factory producer.
 */
package com.wellazo.webwrapper.bridges;

import app.navigation.NavigationViewModel;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class NavigationStateFactory extends Lambda implements Function0 {
    public static final NavigationStateFactory instance = new NavigationStateFactory();

    public NavigationStateFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new NavigationViewModel.Factory();
    }
}
