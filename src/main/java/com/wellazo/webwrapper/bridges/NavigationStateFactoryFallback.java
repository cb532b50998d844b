/*
 * Stateless singleton lambda; every invoke returns a newly constructed
 * NavigationViewModel.Factory, reached through the static instance field.
 */
package com.wellazo.webwrapper.bridges;

import app.navigation.NavigationViewModel;

import wd.Function0;

import xd.Lambda;

public final class NavigationStateFactoryFallback extends Lambda implements Function0 {
    public static final NavigationStateFactoryFallback instance = new NavigationStateFactoryFallback();

    public NavigationStateFactoryFallback() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new NavigationViewModel.Factory();
    }
}
