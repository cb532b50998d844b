/*
 * Extras producer that NavigationBridge.pull passes to createViewModelLazy. It returns the
 * creation extras of the fragment's activity rather than the fragment's own, and it throws from
 * requireActivity if the fragment has no activity.
 */
package com.wellazo.webwrapper.bridges;

import androidx.fragment.app.Fragment;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NavigationCreationExtrasSupplier extends Lambda implements Function0 {
    public final Fragment fragment;

    public NavigationCreationExtrasSupplier(Fragment fragment) {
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
