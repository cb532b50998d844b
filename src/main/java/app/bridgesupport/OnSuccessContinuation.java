package app.bridgesupport;

import com.google.android.gms.tasks.OnSuccessListener;
import com.wellazo.webwrapper.bridges.NotificationBridge;

/**
 * The fetched push token goes to the page through the bridge's device registration.
 */
public final class OnSuccessContinuation implements OnSuccessListener<String> {
    public final NotificationBridge bridge;

    public OnSuccessContinuation(NotificationBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void onSuccess(String token) {
        bridge.registerDevice(token);
    }
}
