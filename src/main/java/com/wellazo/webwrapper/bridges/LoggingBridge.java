package com.wellazo.webwrapper.bridges;

import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import app.concurrency.FileLogging;

import app.bridgesupport.BridgeHost;

public final class LoggingBridge extends Bridge {
	@NonNull
	private static final String NAME = "SaLogging";
	@Override
	public final void release() {
	}
	@NonNull
	@Override
	public final String getBridgeName() {
		return NAME;
	}
	public LoggingBridge(@NonNull BridgeHost cvp) {
		super(cvp);
	}

	@JavascriptInterface
	public final void log(@NonNull String message) {
		// The "(JS): " prefix separates messages from the page from native log lines.
		FileLogging.logMessage("(JS): " + message);
	}

	/**
	 * error bridge expects data with following structure
	 * <code>
	 * {
	 * 	"error": {
	 * 		"code": int,
	 * 		"description": string
	 *    }
	 * }
	 * </code>
	 */
	@JavascriptInterface
	public final void logError(@NonNull String message) throws JSONException {
		// If the JSON is malformed or "error", "code" or "description" is missing, a JSONException
		// is thrown and nothing is reported.
		final JSONObject json = new JSONObject(message);
		final JSONObject error = json.getJSONObject("error");
		FileLogging.reportException(
				new JsException("(JS): error code: " + error.getInt("code") + " - " + error.getString("description")),
				true);
	}
}
