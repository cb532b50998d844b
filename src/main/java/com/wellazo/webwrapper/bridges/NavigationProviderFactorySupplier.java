/*
 * Fallback factory producer that NavigationBridge.pull hands to createViewModelLazy when its
 * factory producer is null. It returns the activity's default ViewModelProvider.Factory and throws
 * from requireActivity if the fragment is detached.
 */
package com.wellazo.webwrapper.bridges;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NavigationProviderFactorySupplier extends Lambda implements Function0 {
    public final Fragment fragment;

    public NavigationProviderFactorySupplier(Fragment fragment) {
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
