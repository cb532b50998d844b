/*
 * Zero-argument lambda that returns the default ViewModelProvider.Factory of the fragment's
 * activity. requireActivity throws when the fragment is detached, and the result is checked
 * non-null before it is returned.
 */
package com.wellazo.webwrapper.bridges;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import wd.Function0;

import xd.Intrinsics;
import xd.Lambda;

public final class NavigationProviderFactoryLookup extends Lambda implements Function0 {
    public final Fragment fragment;

    public NavigationProviderFactoryLookup(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        ViewModelProvider.Factory defaultViewModelProviderFactory = this.fragment.requireActivity().getDefaultViewModelProviderFactory();
        Intrinsics.checkNotNullExpressionValue(defaultViewModelProviderFactory, "requireActivity().defaultViewModelProviderFactory");
        return defaultViewModelProviderFactory;
    }
}
