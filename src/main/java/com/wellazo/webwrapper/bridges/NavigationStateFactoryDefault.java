/*
 * Singleton lambda whose invoke builds a fresh NavigationViewModel.Factory each time; callers
 * share the static instance.
 */
package com.wellazo.webwrapper.bridges;

import app.navigation.NavigationViewModel;

import wd.Function0;

import xd.Lambda;

public final class NavigationStateFactoryDefault extends Lambda implements Function0 {
    public static final NavigationStateFactoryDefault instance = new NavigationStateFactoryDefault();

    public NavigationStateFactoryDefault() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new NavigationViewModel.Factory();
    }
}
