/*
 * Store producer for PlaidBridge.onPlaidEvent that returns the activity's ViewModelStore, so the
 * NavigationViewModel is shared activity-wide. It throws from requireActivity when the fragment is
 * detached.
 */
package com.wellazo.webwrapper.bridges;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PlaidViewModelStoreSupplier extends Lambda implements Function0 {
    public final Fragment fragment;

    public PlaidViewModelStoreSupplier(Fragment fragment) {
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
