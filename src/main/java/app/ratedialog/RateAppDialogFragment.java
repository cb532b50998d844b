/*
 * Builds an alert dialog asking the user to rate the app. Its positive button is handled by
 * RateNowClickListener and its negative button by RateLaterClickListener. A DialogLogger is
 * attached to the fragment's lifecycle when the fragment is created.
 */
package app.ratedialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.wellazo.webwrapper.R;
import com.wellazo.webwrapper.dialogs.DialogLogger;

import kotlin.jvm.internal.Intrinsics;

public final class RateAppDialogFragment extends DialogFragment {

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registered in onCreate, after super, so the observer is in place before the dialog is
        // built.
        getLifecycle().addObserver(new DialogLogger(RateAppDialogFragment.class));
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle(getString(R.string.rate_app));
        builder.setMessage(R.string.rate_app_message);
        // The listener keeps this fragment to get a context and to start the store activity from
        // it.
        RateNowClickListener rateNowListener = new RateNowClickListener(this);
        builder.setPositiveButton(R.string.rate, rateNowListener);
        AlertDialog.Builder setNegativeButton = builder.setNegativeButton(R.string.cancel, new RateLaterClickListener());
        // The builder is marked not cancelable.
        setNegativeButton.setCancelable(false);
        AlertDialog dialog = setNegativeButton.create();
        // Guards against a null dialog and fails with the given message if create returns none.
        Intrinsics.checkNotNullExpressionValue(dialog, "Builder(requireContext()…                .create()");
        return dialog;
    }

}
