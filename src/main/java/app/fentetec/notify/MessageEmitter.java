/*
 * Handles a coroutine-style result callback. A non-null Message is stored in MessageCache and its
 * id is announced by an in-process LocalBroadcastManager broadcast from the activity's context. A
 * null result is ignored, and Unit is returned in both cases.
 */
package app.fentetec.notify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.fentetec.mobile.sdk.model.Message;
import kotlin.coroutines.Continuation;
import app.coroutine.ResultCallback;
import kotlin.Unit;

public final class MessageEmitter<T>
        implements ResultCallback {
    public final Context context;

    public MessageEmitter(Activity activity) {
        this.context = activity;
    }

    @Override
    public Object onResult(Object object, Continuation continuation) {
        // A result that is not a Message throws ClassCastException here.
        Message message = (Message)object;
        Unit result;
        if (message == null) {
            result = Unit.INSTANCE;
        } else {
            // Caching before broadcasting lets a receiver pass the id from the intent to
            // MessageCache.getMessage and find the message.
            MessageCache.cacheMessage(message);
            Intent intent = new Intent("com.fentetec.mobile.sdk.MessageIntent");
            intent.putExtra("com.fentetec.mobile.sdk.MESSAGE_ID", message.id);
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
            result = Unit.INSTANCE;
        }
        return result;
    }
}
