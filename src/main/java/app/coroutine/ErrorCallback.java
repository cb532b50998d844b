package app.coroutine;

import app.messaging.ApiError;

/** Receives the error of a failed SDK request. */
public interface ErrorCallback {
    Object onError(ApiError error);
}
