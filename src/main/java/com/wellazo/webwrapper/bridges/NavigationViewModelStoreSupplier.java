/*
 * Store producer that NavigationBridge.pull passes to createViewModelLazy. Returning the
 * activity's ViewModelStore is what makes the NavigationViewModel shared across that activity, and
 * the call throws from requireActivity while the fragment is detached.
 */
package com.wellazo.webwrapper.bridges;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NavigationViewModelStoreSupplier extends Lambda implements Function0 {
    public final Fragment fragment;

    public NavigationViewModelStoreSupplier(Fragment fragment) {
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
