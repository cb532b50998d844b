/*
 * Exposes suggestRatingRequest to the page under the name SaRating; every call, whatever its
 * argument, posts a ValueRunnable built with this bridge to the main thread, and release has
 * nothing to undo.
 */
package com.wellazo.webwrapper.bridges;

import android.webkit.JavascriptInterface;

import actions.ValueRunnable;

import app.bridgesupport.BridgeHost;
import app.concurrency.AndroidUtilsKt;

import kotlin.jvm.internal.Intrinsics;

public final class RatingBridge extends Bridge {
    public RatingBridge(BridgeHost cvp) {
        super(cvp);
        Intrinsics.checkNotNullParameter(cvp, "cvp");
    }

    @Override
    public final void release() {
    }

    @Override
    public final String getBridgeName() {
        return "SaRating";
    }

    @JavascriptInterface
    public final void suggestRatingRequest(String data) {
        AndroidUtilsKt.postToMainThread(new ValueRunnable(this, 21));
    }
}
