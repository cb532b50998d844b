package com.wellazo.webwrapper.bridges;

import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import app.bridgesupport.BridgeHost;

public final class CookieManagerBridge extends Bridge {
	@NonNull
	private static final String NAME = "SaCookieManager";
	@Override
	public final void release() {
	}
	@NonNull
	@Override
	public final String getBridgeName() {
		return NAME;
	}
	public CookieManagerBridge(@NonNull BridgeHost cvp) {
		super(cvp);
	}

	/**
	 * Called from JavaScript. The argument is ignored; the call only forces pending cookies to
	 * persistent storage.
	 */
	@JavascriptInterface
	public final void flush(final String data) {
		CookieManager.getInstance().flush();
	}
}
