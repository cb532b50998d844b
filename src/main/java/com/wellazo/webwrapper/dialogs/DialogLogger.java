package com.wellazo.webwrapper.dialogs;

import androidx.fragment.app.n_2;
import androidx.lifecycle.e_2;
import androidx.lifecycle.p_2;

import app.concurrency.FileLogging;

/**
 * Writes "Create" from b and "Destroy" from g, each followed by the fragment class name. The owner
 * argument is never read.
 */
public final class DialogLogger implements e_2 {
    public final Class<? extends n_2> fragmentClass;

    public DialogLogger(Class<? extends n_2> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    @Override
    public final void b(p_2 owner) {
        FileLogging.logMessage("Create " + fragmentClass.getName());
    }

    @Override
    public final void g(p_2 owner) {
        FileLogging.logMessage("Destroy " + fragmentClass.getName());
    }
}
