/*
 * Lambda that returns the ViewModelStore of the fragment's activity, so any view model fetched
 * through it is scoped to the activity. requireActivity throws if the fragment is detached.
 */
package com.wellazo.webwrapper.bridges;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import wd.Function0;

import xd.Intrinsics;
import xd.Lambda;

public final class NavigationViewModelStoreLookup extends Lambda implements Function0 {
    public final Fragment fragment;

    public NavigationViewModelStoreLookup(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        ViewModelStore viewModelStore = this.fragment.requireActivity().getViewModelStore();
        Intrinsics.checkNotNullExpressionValue(viewModelStore, "requireActivity().viewModelStore");
        return viewModelStore;
    }
}
