/*
 * Builds the PendingIntent for one notification category action. The constructor copies the
 * notification's data into the action's intent and attaches any stored reply results for the
 * action's RemoteInput. It then loads the intent's explicit component class and has
 * createPendingIntent build a service, activity or broadcast PendingIntent, using the notification
 * id as the request code. When the action has no intent, the intent has no component or class
 * name, or the class cannot be loaded, pendingIntent stays null.
 */
package app.fentetec.notify;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.fentetec.mobile.sdk.NotificationBundle;
import com.fentetec.mobile.sdk.NotificationCategory;

import android.app.RemoteInput;

import app.sync.Logger2;
import compat.PendingIntentFlags;

import java.util.HashMap;
import java.util.Map;

public final class NotificationAction {
    public final NotificationCategory.Action action;
    /**
     * Null when the action has no intent, its intent names no component or class, or that class
     * cannot be loaded.
     */
    public final PendingIntent pendingIntent;
    public final Context context;
    public final NotificationBundle bundle;

    public NotificationAction(Context context, NotificationBundle bundle, NotificationCategory.Action action) {
        this.action = action;
        this.context = context;
        this.bundle = bundle;
        Intent intent = action.intent;
        PendingIntent pendingIntent;
        if (intent != null) {
            // This changes the action's intent object itself, not a copy, so these extras and any
            // reply results stay on action.intent after the constructor returns.
            intent.putExtras(bundle.data);
            RemoteInput replyInput = action.remoteInput;
            if (replyInput != null) {
                // Results are attached only when the action has a RemoteInput and the bundle
                // carries reply results; otherwise the intent keeps just the payload extras.
                Bundle results = bundle.remoteInputResults;
                if (results != null) {
                    // Attach the reply results to the action's intent
                    RemoteInput[] inputs = new RemoteInput[1];
                    int index = 0;
                    inputs[0] = replyInput;
                    // From Android O one platform call attaches the results. Below that, the
                    // branch does it by hand: it reads the existing results and their source,
                    // merges, re-adds the results, then writes back the data results and the
                    // source.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        RemoteInput.addResultsToIntent(inputs, intent, results);
                    } else {
                        // Text results already on the intent are read first so the merge below
                        // keeps them.
                        Bundle existing = RemoteInput.getResultsFromIntent(intent);
                        int source;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            source = RemoteInput.getResultsSource(intent);
                        } else {
                            // Without clip data, or with an empty clip, the source defaults to 0.
                            Intent clipIntent = getClipIntent(intent);
                            if (clipIntent == null) {
                                source = 0;
                            } else {
                                source = clipIntent.getExtras().getInt("android.remoteinput.resultsSource", 0);
                            }
                        }
                        if (existing != null) {
                            // New results are put over the existing ones, so a key present in both
                            // takes the new value.
                            existing.putAll(results);
                            results = existing;
                        }
                        // Runs once, for the single RemoteInput in inputs; index was set to 0 at
                        // its declaration.
                        for (; index < 1; ++index) {
                            RemoteInput input = inputs[index];
                            Map<String, Uri> dataResults;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                dataResults = RemoteInput.getDataResultsFromIntent(intent, null);
                            } else {
                                // Data results are extras on the clip intent whose key starts with
                                // the data-type prefix. Each such extra is a Bundle holding the
                                // Uri string under a null key.
                                Intent clipIntent = getClipIntent(intent);
                                if (clipIntent != null) {
                                    HashMap<String, Uri> found = new HashMap<>();
                                    for (String key : clipIntent.getExtras().keySet()) {
                                        if (key.startsWith("android.remoteinput.dataTypeResultsData")) {
                                            // 39 is the length of the prefix
                                            // "android.remoteinput.dataTypeResultsData", so the
                                            // rest is the data type; a key equal to the prefix
                                            // alone gives an empty type and is skipped.
                                            String dataType = key.substring(39);
                                            if (!dataType.isEmpty()) {
                                                String uri = clipIntent.getBundleExtra(key).getString(null);
                                                // Null or empty Uri strings are dropped rather than
                                                // parsed.
                                                if (uri != null && !uri.isEmpty()) {
                                                    found.put(dataType, Uri.parse(uri));
                                                }
                                            }
                                        }
                                    }
                                    // An empty map becomes null, so the write-back of data results
                                    // below is skipped.
                                    if (!found.isEmpty()) {
                                        dataResults = found;
                                    } else {
                                        dataResults = null;
                                    }
                                } else {
                                    dataResults = null;
                                }
                            }
                            // The data results and the source were read before this call and are
                            // written back onto the intent's clip after it.
                            RemoteInput.addResultsToIntent(new RemoteInput[]{input}, intent, results);
                            if (dataResults != null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    RemoteInput.addDataResultToIntent(input, intent, dataResults);
                                } else {
                                    Intent clipIntent = getClipIntent(intent);
                                    if (clipIntent == null) {
                                        clipIntent = new Intent();
                                    }
                                    // Each data type goes back as its own Bundle extra named by
                                    // the prefix plus the type, with the Uri string under a null
                                    // key; entries with a null type are skipped.
                                    for (Map.Entry<String, Uri> entry : dataResults.entrySet()) {
                                        String key = entry.getKey();
                                        Uri value = entry.getValue();
                                        if (key == null) {
                                            continue;
                                        }
                                        Bundle bundleExtra = clipIntent.getBundleExtra("android.remoteinput.dataTypeResultsData" + key);
                                        if (bundleExtra == null) {
                                            bundleExtra = new Bundle();
                                        }
                                        bundleExtra.putString(null, value.toString());
                                        clipIntent.putExtra("android.remoteinput.dataTypeResultsData" + key, bundleExtra);
                                    }
                                    // Wraps the clip intent into the intent's ClipData under the
                                    // platform results label as a single item, which is where
                                    // getClipIntent looks.
                                    intent.setClipData(ClipData.newIntent(RemoteInput.RESULTS_CLIP_LABEL, clipIntent));
                                }
                            }
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            RemoteInput.setResultsSource(intent, source);
                        } else {
                            Intent clipIntent = getClipIntent(intent);
                            if (clipIntent == null) {
                                clipIntent = new Intent();
                            }
                            // Stores the source that was read before the merge on the clip intent,
                            // so the merge does not change it.
                            clipIntent.putExtra("android.remoteinput.resultsSource", source);
                            intent.setClipData(ClipData.newIntent(RemoteInput.RESULTS_CLIP_LABEL, clipIntent));
                        }
                    }
                }
            }
            // Only an explicit component can be used, because its class decides which kind of
            // PendingIntent createPendingIntent builds.
            ComponentName component = intent.getComponent();
            if (component != null) {
                String className = component.getClassName();
                if (className != null) {
                    try {
                        // The request code is the notification id. Intents that differ only in
                        // extras and share a request code map to one system PendingIntent, so the
                        // action's flags decide whether later extras replace earlier ones.
                        pendingIntent = this.createPendingIntent(Class.forName(className), this.bundle.getNotificationId(), intent);
                    }
                    catch (ClassNotFoundException classNotFoundException) {
                        String tag = NotificationAction.class.getSimpleName();
                        String message = new StringBuilder().append("Cannot build PendingIntent for Action \"").append(this.action.title).append("\" in category \"").append(this.action.categoryId).append("\":\n").append(classNotFoundException.getMessage()).toString();
                        Logger2.log(tag, message);
                        pendingIntent = null;
                    }
                } else {
                    pendingIntent = null;
                }
            } else {
                pendingIntent = null;
            }
        } else {
            pendingIntent = null;
        }
        this.pendingIntent = pendingIntent;
    }

    /** The intent that older Android versions keep the reply results in, as the clip data's first item. */
    private static Intent getClipIntent(Intent intent) {
        ClipData clipData = intent.getClipData();
        // Null when there is no clip data or the clip is empty; the first item's getIntent can
        // also return null.
        return clipData == null || clipData.getItemCount() == 0 ? null : clipData.getItemAt(0).getIntent();
    }

    /**
     * Chooses the PendingIntent factory from the class hierarchy, checking Service, then Activity,
     * then BroadcastReceiver. Flags are the action's pendingIntentFlags passed through
     * PendingIntentFlags.compat. Any other class throws IllegalArgumentException, which the
     * constructor does not catch.
     */
    public final PendingIntent createPendingIntent(Class<?> clazz, int requestCode, Intent intent) {
        int flags = PendingIntentFlags.compat(this.action.pendingIntentFlags);
        PendingIntent pendingIntent;
        if (Service.class.isAssignableFrom(clazz)) {
            pendingIntent = PendingIntent.getService(this.context, requestCode, intent, flags);
        } else if (Activity.class.isAssignableFrom(clazz)) {
            pendingIntent = PendingIntent.getActivity(this.context, requestCode, intent, flags);
        } else {
            if (!BroadcastReceiver.class.isAssignableFrom(clazz)) {
                throw new IllegalArgumentException("All Intents used in notification actions should be explicitly defined with a Service, Activity, or BroadcastReceiver class");
            }
            pendingIntent = PendingIntent.getBroadcast(this.context, requestCode, intent, flags);
        }
        return pendingIntent;
    }
}
