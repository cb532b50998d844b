package com.wellazo.webwrapper.bridges;

import androidx.annotation.NonNull;

/**
 * Checked exception that carries a JavaScript-side error into crash reporting.
 */
public final class JsException extends Exception {
	public JsException(@NonNull String error) {
		super(error);
	}
}
