/*
 * STAND-IN for the old Google Cloud Messaging client (gcm.jar), which no registry serves: the
 * IntentService base that turns GCM intents into onRegistered / onMessage / onError calls.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /**
     * The sender ids are dropped here, unlike gcm.jar, which keeps them so that it can register
     * again on its own.
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            // Every RECEIVE intent goes to onMessage here, deleted-messages notices included,
            // unlike gcm.jar, which sends those to onDeletedMessages.
            onMessage(context, intent);
        } else if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String regId = intent.getStringExtra("registration_id");
            if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            } else if (intent.getStringExtra("unregistered") != null) {
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, intent.getStringExtra("unregistered"));
            } else {
                // Every error goes straight to onError, with no backoff retry for
                // SERVICE_NOT_AVAILABLE as in gcm.jar.
                onError(context, intent.getStringExtra("error"));
            }
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onError(Context context, String errorId);
}
