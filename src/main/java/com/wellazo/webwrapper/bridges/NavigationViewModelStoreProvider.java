/*
 * Gives view model lookups the activity's ViewModelStore instead of the fragment's, so fragments
 * in one activity share instances. It throws when the fragment has no activity.
 */
package com.wellazo.webwrapper.bridges;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import wd.Function0;

import xd.Intrinsics;
import xd.Lambda;

public final class NavigationViewModelStoreProvider extends Lambda implements Function0 {
    public final Fragment fragment;

    public NavigationViewModelStoreProvider(Fragment fragment) {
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
