package com.wellazo.webwrapper.dialogs;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.concurrency.FileLogging;

/**
 * Writes "Create" from onCreate and "Destroy" from onDestroy, each followed by the fragment class name. The owner
 * argument is never read.
 */
public final class DialogLogger implements DefaultLifecycleObserver {
    public final Class<? extends DialogFragment> fragmentClass;

    public DialogLogger(Class<? extends DialogFragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    @Override
    public final void onCreate(LifecycleOwner owner) {
        FileLogging.logMessage("Create " + fragmentClass.getName());
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        FileLogging.logMessage("Destroy " + fragmentClass.getName());
    }
}
