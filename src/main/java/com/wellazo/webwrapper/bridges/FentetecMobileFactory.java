/*
 * Provides a shared zero-argument function that builds a new FentetecMobile on every invoke, used
 * as a lazy initializer.
 */
package com.wellazo.webwrapper.bridges;

import com.fentetec.mobile.sdk.FentetecMobile;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class FentetecMobileFactory extends Lambda<FentetecMobile> implements Function0<FentetecMobile> {
    public static final FentetecMobileFactory INSTANCE = new FentetecMobileFactory();

    public FentetecMobileFactory() {
        // Arity 0 matches the Function0 contract.
        super(0);
    }

    @Override
    public final FentetecMobile invoke() {
        return new FentetecMobile();
    }
}
