/*
 * Returns the hosting activity's default creation extras for a view model lookup. The result is
 * checked non-null before it is returned, and invoking this while the fragment is detached throws
 * from requireActivity.
 */
package com.wellazo.webwrapper.bridges;

import androidx.fragment.app.Fragment;

import e1.CreationExtras;

import wd.Function0;

import xd.Intrinsics;
import xd.Lambda;

public final class NavigationCreationExtrasProvider extends Lambda implements Function0 {
    public final Fragment fragment;

    public NavigationCreationExtrasProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        CreationExtras defaultViewModelCreationExtras = this.fragment.requireActivity().getDefaultViewModelCreationExtras();
        Intrinsics.checkNotNullExpressionValue(defaultViewModelCreationExtras, "requireActivity().defaultViewModelCreationExtras");
        return defaultViewModelCreationExtras;
    }
}
