/*
 * Builds the PendingIntents a notification uses for a tap on its body and for each category
 * action. buildMessageIntent chooses by payload. A "_u" URL opens through ACTION_VIEW above the
 * base intent from IntentFactory.createMessageIntent. A usable "mid" opens MessageActivity for
 * that message above the base intent. Otherwise the base intent is wrapped according to its
 * component class. buildActionIntent tries a per-action URL from the "_st_actions" JSON, then the
 * action's own intent, then buildMessageIntent. From Android S on, the two tap builders replace an
 * activity target with an activity PendingIntent from IntentFactory.createActionIntent; otherwise
 * they return tap broadcasts.
 */
package app.fentetec.notify;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import actions.ActionState;
import compat.PendingIntentFlags;
import androidx.core.app.TaskStackBuilder;
import intents.IntentFactory;
import messaging.ActionStateResolver;
import app.messaging.NotificationConfig;
import app.sync.Logger2;
import kotlin.text.StringsKt;

import com.fentetec.mobile.sdk.MessageActivity;
import com.fentetec.mobile.sdk.NotificationBundle;
import com.fentetec.mobile.sdk.NotificationCategory;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class PendingIntentFactory {
    public final Context context;
    /**
     * FLAG_UPDATE_CURRENT after PendingIntentFlags.compat; only the two tap builders use it.
     */
    public final int baseFlags;
    public final IntentFactory intents;
    /**
     * Created once from the context and used by every branch that builds a back stack.
     */
    public final TaskStackBuilder stackBuilder;
    public final NotificationConfig settings;

    public PendingIntentFactory(Context context, NotificationConfig notificationConfig) {
        this.context = context;
        this.settings = notificationConfig;
        this.intents = StateHandler.StateHandlerAccess.getInstance().intentFactory;
        this.stackBuilder = TaskStackBuilder.create(context);
        this.baseFlags = PendingIntentFlags.compat(PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public final PendingIntent buildMessageIntent(NotificationBundle notificationBundle) {
        String messageId = notificationBundle.getString("mid");
        Bundle bundle = notificationBundle.data;
        Class<?> targetClass = null;
        PendingIntent pendingIntent = null;
        // A present, non-null "_u" takes priority over "mid".
        if (bundle.containsKey("_u") && notificationBundle.data.getString("_u") != null) {
            // Open the payload's URL on top of the launch intent
            String url = Objects.requireNonNull(notificationBundle.data.getString("_u"));
            Intent urlIntent = new Intent();
            urlIntent.putExtras(bundle);
            urlIntent.setAction(Intent.ACTION_VIEW);
            urlIntent.setData(Uri.parse(url));
            urlIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
            // The clock is masked to its low 28 bits, so the request code fits in a non-negative
            // int; for example 0x123456789ABC & 0xFFFFFFF gives 0x6789ABC.
            int requestCode = (int)(System.currentTimeMillis() & 0xfffffffL);
            Intent launchIntent = IntentFactory.createMessageIntent(this.context, bundle);
            if (launchIntent != null) {
                // Added first, so the base intent sits below the URL intent in the back stack and
                // Back from the URL target returns to it.
                this.stackBuilder.addNextIntent(launchIntent);
            }
            this.stackBuilder.addNextIntent(urlIntent);
            pendingIntent = this.stackBuilder.getPendingIntent(requestCode, PendingIntentFlags.compat(PendingIntent.FLAG_UPDATE_CURRENT));
        } else if (messageId != null && messageId.length() > 0 && !"null".equals(messageId)) {
            // bundle is notificationBundle.data itself, so the message id is also written into the
            // notification's own data.
            bundle.putString("com.fentetec.mobile.sdk.MESSAGE_ID", messageId);
            Intent messageIntent = MessageActivity.Companion.intentForMessage(this.context, bundle, messageId);
            messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int requestCode = (int)(System.currentTimeMillis() & 0xfffffffL);
            Intent launchIntent = IntentFactory.createMessageIntent(this.context, bundle);
            if (launchIntent != null) {
                this.stackBuilder.addNextIntent(launchIntent);
            }
            this.stackBuilder.addNextIntent(messageIntent);
            pendingIntent = this.stackBuilder.getPendingIntent(requestCode, PendingIntentFlags.compat(PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            // With neither a URL nor a message id, the base intent is wrapped directly. Flags and
            // request code can come from its extras, defaulting to FLAG_UPDATE_CURRENT and a
            // clock-derived code.
            Intent launchIntent = IntentFactory.createMessageIntent(this.context, bundle);
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                int flags = PendingIntentFlags.compat(launchIntent.getIntExtra("com.fentetec.mobile.sdk.EXTRA_KEY_FLAGS", PendingIntent.FLAG_UPDATE_CURRENT));
                int requestCode = launchIntent.getIntExtra("com.fentetec.mobile.sdk.EXTRA_KEY_REQUEST_CODE", (int)(System.currentTimeMillis() & 0xfffffffL));
                // The payload is merged only after the flag and request-code extras have been
                // read, so payload keys with those names do not change them.
                launchIntent.putExtras(bundle);
                ComponentName component = launchIntent.getComponent();
                if (component != null) {
                    try {
                        String className = component.getClassName();
                        // Only records the class; the PendingIntent kind is chosen from it below.
                        targetClass = Class.forName(className);
                        pendingIntent = null;
                    }
                    catch (ClassNotFoundException e) {
                        String className = component.getClassName();
                        Intent fallbackIntent = IntentFactory.createMessageIntent(this.context, bundle);
                        pendingIntent = PendingIntent.getActivity(this.context, requestCode, fallbackIntent, flags);
                        Logger2.log("FentetecMobile", "Failed to find class \"" + className + "\" while building Notification PendingIntent, reverting to Application's Launcher Activity: " + fallbackIntent);
                    }
                } else {
                    pendingIntent = null;
                }
                // Without a component, or when the class failed to load, targetClass stays null
                // and the value set above is returned.
                if (targetClass != null) {
                    // MessageActivity is tested first: its targets get the base intent beneath
                    // them in a back stack, while other activities are wrapped alone.
                    if (MessageActivity.class.isAssignableFrom(targetClass)) {
                        Intent backIntent = IntentFactory.createMessageIntent(this.context, bundle);
                        if (backIntent != null) {
                            this.stackBuilder.addNextIntent(backIntent);
                        }
                        this.stackBuilder.addNextIntent(launchIntent);
                        pendingIntent = this.stackBuilder.getPendingIntent(requestCode, PendingIntentFlags.compat(flags));
                    } else if (Activity.class.isAssignableFrom(targetClass)) {
                        pendingIntent = PendingIntent.getActivity(this.context, requestCode, launchIntent, flags);
                    } else if (Service.class.isAssignableFrom(targetClass)) {
                        pendingIntent = PendingIntent.getService(this.context, requestCode, launchIntent, flags);
                    } else {
                        // A class that is none of these throws IllegalArgumentException to the
                        // caller.
                        if (!BroadcastReceiver.class.isAssignableFrom(targetClass)) {
                            throw new IllegalArgumentException("All Intents used in notifications should be explicitly defined with an Activity, Service or BroadcastReceiver class");
                        }
                        pendingIntent = PendingIntent.getBroadcast(this.context, requestCode, launchIntent, flags);
                    }
                }
            }
        }
        return pendingIntent;
    }

    public final PendingIntent buildActionIntent(NotificationBundle notificationBundle, NotificationCategory.Action action) {
        String actionUrl = null;
        JSONObject actions;
        try {
            // Unparseable "_st_actions" JSON is logged and treated like an absent key, which
            // leaves the URL empty.
            String string = notificationBundle.data.getString("_st_actions");
            if (string != null) {
                actions = new JSONObject(string);
            } else {
                actions = null;
            }
        }
        catch (JSONException jSONException) {
            String message = new StringBuilder("Unable to get _st_actions from payload: ").append(notificationBundle.data).append('.')
                    .append(jSONException.getLocalizedMessage()).toString();
            Logger2.log(NotificationBundle.TAG, message);
            actions = null;
        }
        String url = "";
        if (actions != null) {
            // Looks up the category by id, then the action title inside it. For example
            // {"cat":{"Open":"x"}} gives "x" for an action titled Open in category cat, and a
            // missing title gives "".
            JSONObject categoryActions = actions.optJSONObject(action.categoryId);
            if (categoryActions != null) {
                actionUrl = categoryActions.optString(action.title.toString(), "");
            }
        }
        // actionUrl stays null when there is no JSON or no entry for the category, in which case
        // url remains "".
        if (actionUrl != null) {
            url = actionUrl;
        }
        PendingIntent pendingIntent;
        // A URL is used only for a foreground action with a non-blank URL. Otherwise the action's
        // own intent is used through NotificationAction, and failing that the message intent.
        if (ActionStateResolver.actionState(action) == ActionState.ACTION_STATE_FOREGROUND && !StringsKt.isBlank(url)) {
            Bundle bundle = notificationBundle.data;
            Intent urlIntent = new Intent();
            urlIntent.putExtras(bundle);
            urlIntent.setAction(Intent.ACTION_VIEW);
            urlIntent.setData(Uri.parse(url));
            urlIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
            int requestCode = (int)(System.currentTimeMillis() & 0xfffffffL);
            Intent launchIntent = IntentFactory.createMessageIntent(this.context, bundle);
            if (launchIntent != null) {
                this.stackBuilder.addNextIntent(launchIntent);
            }
            this.stackBuilder.addNextIntent(urlIntent);
            pendingIntent = this.stackBuilder.getPendingIntent(requestCode, PendingIntentFlags.compat(PendingIntent.FLAG_UPDATE_CURRENT));
        } else if (action.intent != null) {
            // Can be null when NotificationAction cannot resolve the intent's class.
            pendingIntent = new NotificationAction(this.context, notificationBundle, action).pendingIntent;
        } else {
            pendingIntent = this.buildMessageIntent(notificationBundle);
        }
        return pendingIntent;
    }

    /**
     * From Android S, when the message PendingIntent would start an activity, its result serves
     * only as that test, and an activity PendingIntent from createActionIntent is returned
     * instead. In every other case a NOTIFICATION_TAPPED broadcast keyed by the notification id is
     * returned.
     */
    public final PendingIntent buildTapIntent(NotificationBundle notificationBundle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent pendingIntent = this.buildMessageIntent(notificationBundle);
            if (pendingIntent != null && pendingIntent.isActivity()) {
                Intent intent = IntentFactory.createActionIntent(this.context, notificationBundle.data, null);
                int id = notificationBundle.getNotificationId();
                return PendingIntent.getActivity(this.context, id, intent, this.baseFlags);
            }
        }
        Intent intent = IntentFactory.createBroadcastIntent(this.context, notificationBundle, "com.fentetec.mobile.sdk.NOTIFICATION_TAPPED");
        int id = notificationBundle.getNotificationId();
        return PendingIntent.getBroadcast(this.context, id, intent, this.baseFlags);
    }

    /**
     * Follows buildTapIntent but tests buildActionIntent's result. Request codes come from
     * getActionRequestCode with the action title, where the body tap uses the notification id.
     */
    public final PendingIntent buildActionTapIntent(NotificationBundle notificationBundle, NotificationCategory.Action action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent pendingIntent = this.buildActionIntent(notificationBundle, action);
            if (pendingIntent != null && pendingIntent.isActivity()) {
                Intent intent = IntentFactory.createActionIntent(this.context, notificationBundle.data, action);
                int id = notificationBundle.getActionRequestCode(action.title.toString());
                return PendingIntent.getActivity(this.context, id, intent, this.baseFlags);
            }
        }
        Intent intent = IntentFactory.createBroadcastIntent(this.context, notificationBundle, "com.fentetec.mobile.sdk.NOTIFICATION_ACTION_TAPPED");
        // The broadcast names the tapped action by its title.
        intent.putExtra("action_title", action.title);
        int id = notificationBundle.getActionRequestCode(action.title.toString());
        return PendingIntent.getBroadcast(this.context, id, intent, this.baseFlags);
    }
}
