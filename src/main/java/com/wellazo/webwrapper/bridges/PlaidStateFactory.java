/*
 * Singleton lambda used as PlaidBridge's factory producer; each invoke returns a new
 * NavigationViewModel.Factory.
 */
package com.wellazo.webwrapper.bridges;

import app.navigation.NavigationViewModel;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class PlaidStateFactory extends Lambda implements Function0 {
    public static final PlaidStateFactory instance = new PlaidStateFactory();

    public PlaidStateFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new NavigationViewModel.Factory();
    }
}
