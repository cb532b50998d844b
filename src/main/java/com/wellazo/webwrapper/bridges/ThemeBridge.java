/*
 * Gives page JavaScript three theme commands under the bridge name SaTheme. Each one ignores its
 * argument and posts its own fixed runnable to the main thread.
 */
package com.wellazo.webwrapper.bridges;

import android.webkit.JavascriptInterface;

import actions.IdRunnable;
import actions.IdTask;

import app.concurrency.AndroidUtilsKt;

import app.bridgesupport.BridgeHost;

import jobs.CodeRunnable;

public final class ThemeBridge extends Bridge {

    public ThemeBridge(BridgeHost cvp) {
        super(cvp);
    }

    /**
     * No listeners or subscriptions are set up here, so there is nothing to undo.
     */
    @Override
    public final void release() {
    }

    @JavascriptInterface
    public final void applyDarkTheme(String data) {
        // The data argument is unused.
        AndroidUtilsKt.postToMainThread(new IdRunnable(5));
    }

    @JavascriptInterface
    public final void applyLightTheme(String data) {
        AndroidUtilsKt.postToMainThread(new IdTask(5));
    }

    @Override
    public final String getBridgeName() {
        return "SaTheme";
    }

    @JavascriptInterface
    public final void followSystemTheme(String data) {
        AndroidUtilsKt.postToMainThread(new CodeRunnable(3));
    }
}
