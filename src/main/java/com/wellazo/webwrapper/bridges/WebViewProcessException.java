/*
 * A checked exception built from either a message or a wrapped exception.
 */
package com.wellazo.webwrapper.bridges;

public final class WebViewProcessException extends Exception {
    public WebViewProcessException(String message) {
        super(message);
    }

    public WebViewProcessException(Exception exc) {
        super(exc);
    }
}
