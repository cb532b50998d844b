/*
 * When the user chooses to rate, permanently sets the RdDisable flag and opens the app's store
 * page. It first targets the store app. If no activity handles that, it retries the same link with
 * no package set. If that also fails, nothing happens.
 */
package app.ratedialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.concurrency.AppPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class RateNowClickListener implements DialogInterface.OnClickListener {

    public final RateAppDialogFragment owner;

    public RateNowClickListener(RateAppDialogFragment rateAppDialogFragment) {
        this.owner = rateAppDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        RateAppDialogFragment fragment = this.owner;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // The flag is set before the launch, so it stays set even when no activity can open the
        // link.
        AppPreferences.prefs.edit().putBoolean("RdDisable", true).commit();
        AppPreferences.rdDisabled = true;
        Context context = fragment.getContext();
        // If the fragment is detached, the context is null and the link then ends with the text
        // null.
        String packageName = context != null ? context.getPackageName() : null;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        // Pinned to the store app; without it, any app that opens the link does.
        intent.setPackage("com.android.vending");
        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Clearing the package lets the system resolve the link to any handler for it.
            intent.setPackage(null);
            try {
                fragment.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
