package app.listeners;

import com.google.android.gms.tasks.OnFailureListener;
import com.wellazo.webwrapper.bridges.Bridge;
import com.wellazo.webwrapper.bridges.NotificationBridge;

import app.concurrency.FileLogging;

/**
 * A failed push-token fetch: it is reported and the page gets it as error 11 on "registerToken"
 * (a cancel is 10, missing Play Services 12).
 */
public final class GithubSource implements OnFailureListener {
    public final int kind;
    public final NotificationBridge bridge;

    public GithubSource(NotificationBridge bridge, int kind) {
        this.kind = kind;
        this.bridge = bridge;
    }

    @Override
    public final void onFailure(Exception exception) {
        FileLogging.reportException(exception, false);
        bridge.emitError("registerToken", new Bridge.BridgeError(11, String.valueOf(exception.getMessage())));
    }
}
