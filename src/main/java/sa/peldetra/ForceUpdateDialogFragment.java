/*
 * Builds the update prompt from arguments stored by newInstance, so title, text and force flag
 * survive the fragment being recreated. Update tries the store app's market link and falls back to
 * the web store page. A forced prompt has no Later button and cannot be cancelled. A button tap
 * also dismisses the dialog, so Update too ends in the host activity finishing.
 */
package sa.peldetra;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import sa.welrolor.TrackingManager;

/**
 * The server's update prompt: "Update" opens the store page of the app; unless the update is
 * forced, "Later" closes it. Closing it finishes the hosting activity.
 */
public class ForceUpdateDialogFragment extends DialogFragment {

	public static final String TAG = ForceUpdateDialogFragment.class.getSimpleName();

	public static ForceUpdateDialogFragment newInstance(String title, String text, Boolean isForceUpdate) {
		ForceUpdateDialogFragment fragment = new ForceUpdateDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putString("title", title);
		arguments.putString("text", text);
		// putBoolean unboxes isForceUpdate, so passing null throws NullPointerException.
		arguments.putBoolean("isForceUpdate", isForceUpdate);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final boolean force = getArguments().getBoolean("isForceUpdate");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString("title"))
				.setMessage(getArguments().getString("text"))
				.setPositiveButton("Update", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						TrackingManager.trackEvent("update_popup", "update_clicked");
						String id = getActivity().getPackageName();
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
						} catch (ActivityNotFoundException e) {
							// Reached when no app handles market links, e.g. on a device without
							// the store.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + id)));
						}
					}
				});
		if (!force) {
			builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					TrackingManager.trackEvent("update_popup", "later_clicked");
				}
			});
		}
		// Back and outside taps cannot close a forced prompt; only its button can.
		setCancelable(!force);
		// Counted each time the dialog is created, so a recreated dialog, e.g. after rotation, is
		// counted again.
		TrackingManager.trackEvent("update_popup", force ? "shown_force" : "shown");
		return builder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The null check covers a dismissal after the fragment has left its activity.
		if (getActivity() != null) {
			getActivity().finish();
		}
	}
}
