/*
 * Handles a broadcast about an in-app message interaction. It reads the message id, logs a session
 * event with the current session id, builds the message intent and launches it through the
 * activity held in activityRef. The target component's class decides whether the intent is started
 * as a service, started as an activity or sent as a broadcast. Nothing happens when no activity is
 * held, when the intent lacks a message id, or when the target class cannot be resolved.
 */
package app.fentetec.notify;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.sync.Logger2;

import com.fentetec.mobile.sdk.MessageActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.internal.Intrinsics;

import model.SessionEvent;

public final class InAppNotificationReceiver extends BroadcastReceiver {
    /**
     * Held weakly so the receiver does not keep an activity alive; it starts empty, so broadcasts
     * are ignored until an activity is set.
     */
    public WeakReference<Activity> activityRef = new WeakReference<>(null);

    @Override
    public final void onReceive(Context context, Intent intent) {
        Class<?> cls;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        Activity activity = this.activityRef.get();
        if (activity == null) {
            return;
        }
        String messageId = intent.getStringExtra("com.fentetec." + "mobile.sdk.MESSAGE_ID");
        if (messageId == null) {
            return;
        }
        SessionTracker sessionLogger = StateHandler.StateHandlerAccess.getInstance().sessionLogger;
        AtomicReference<String> sessionIdRef;
        String sessionId;
        // The session id falls back to null when there is no session tracker or the tracker holds
        // no id reference.
        if (sessionLogger != null && (sessionIdRef = sessionLogger.sessionId) != null) {
            sessionId = sessionIdRef.get();
        } else {
            sessionId = null;
        }
        SessionEvent sessionEvent = new SessionEvent(0L, 6, sessionId, null, null, messageId, null);
        // The event is logged before the intent is built, so it is recorded even when the target
        // class later fails to resolve.
        StateHandler.StateHandlerAccess.getInstance().logSessionEvent(sessionEvent);
        Bundle extras = intent.getExtras();
        StateHandler.StateHandlerAccess.getInstance().getCategories();
        Intent intentForMessage = MessageActivity.Companion.intentForMessage(activity, extras, messageId);
        intentForMessage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName component = intentForMessage.getComponent();
        if (component == null) {
            cls = null;
        } else {
            String className = component.getClassName();
            Intrinsics.checkNotNullExpressionValue(className, "component.className");
            // A class name that cannot be loaded is logged and treated like a missing component,
            // so the receiver returns without launching anything.
            try {
                cls = Class.forName(className);
            } catch (ClassNotFoundException e) {
                Logger2.d("FentetecMobile", "Failed to find class \"" + className + "\" while building Intent from In-App Notification interaction.");
                cls = null;
            }
        }
        if (cls == null) {
            return;
        }
        // Dispatch according to the kind of component the intent targets.
        if (Service.class.isAssignableFrom(cls)) {
            activity.startService(intentForMessage);
        } else if (Activity.class.isAssignableFrom(cls)) {
            activity.startActivity(intentForMessage);
        } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
            activity.sendBroadcast(intentForMessage);
        } else {
            // Any other component type makes onReceive throw.
            throw new IllegalArgumentException("All Intents used in notification actions should be explicitly defined with a Service, Activity, or BroadcastReceiver class");
        }
    }
}
