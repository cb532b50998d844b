package com.wellazo.webwrapper.bridges;

/**
 * Checked exception built from either a message or a wrapped cause.
 */
public final class WebViewProcessException extends Exception {
    public WebViewProcessException(String str) {
        super(str);
    }

    public WebViewProcessException(Exception exc) {
        super(exc);
    }
}
