package com.wellazo.webwrapper.bridges;

import app.navigation.NavigationViewModel;

import wd.Function0;

import xd.Lambda;

/**
 * Supplies a new NavigationViewModel.Factory. onPlaidEvent uses it as the factory producer.
 */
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
