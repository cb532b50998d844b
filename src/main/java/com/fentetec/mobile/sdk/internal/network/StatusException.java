/*
 * IOException that also carries a numeric status code in its public statusCode field.
 */
package com.fentetec.mobile.sdk.internal.network;

import java.io.IOException;

public final class StatusException extends IOException {
    public final int statusCode;

    public StatusException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }
}
