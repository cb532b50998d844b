/*
 * An Error that carries an integer code next to its message and is compared by value. Two
 * instances are equal, and hash alike, when their code, message and cause all match.
 */
package app.messaging;

import kotlin.jvm.internal.Intrinsics;

public final class ApiError extends Error {

    public final int code;

    public ApiError(int code, String str) {
        super(str, null);
        this.code = code;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ApiError)) {
            return false;
        }
        ApiError apiErr = (ApiError) obj;
        if (this.code != apiErr.code || !Intrinsics.areEqual(getMessage(), apiErr.getMessage()) || !Intrinsics.areEqual(getCause(), apiErr.getCause())) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        String message = getMessage();
        // Mixes the code, message and cause with the usual 31 multiplier. A null message or cause
        // counts as 0, which matches the fields that equals compares.
        int hashCode = 31 * ((31 * this.code) + (message != null ? message.hashCode() : 0));
        Throwable cause = getCause();
        return hashCode + (cause != null ? cause.hashCode() : 0);
    }

    public ApiError(Throwable th) {
        super(th);
        // Wrapping another throwable sets the code to 200.
        this.code = 200;
    }
}
