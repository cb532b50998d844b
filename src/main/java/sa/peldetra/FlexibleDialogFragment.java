/*
 * Shows a two-button dialog whose question text, button labels, action ids and action data all
 * arrive as fragment arguments. newInstance packs them into a Bundle, and onCreateDialog reads
 * them back and wires each button to performAction with that button's id and data. Every button
 * click, and every build of the dialog, is logged through TrackingManager. performAction maps
 * action ids to behaviours such as opening a URL, opening the store page or sharing. When the
 * dialog is dismissed, the host activity is finished, so the host closes together with it.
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

import com.wellazo.webwrapper.R;

import org.apache.commons.lang3.StringUtils;

import sa.alrevo.MainActivity;
import sa.zenvatro.PortfoliosDataObject;
import sa.galralio.User;
import sa.welrolor.TrackingManager;

public class FlexibleDialogFragment extends DialogFragment {
	
	public static final String TAG = FlexibleDialogFragment.class.getSimpleName();
	
	public static final String KEY_BTNLEFT_DATA = "btnLeftData";
	public static final String KEY_BTNRIGHT_DATA = "btnRightData";
	public static final String KEY_QUESTION_ID = "questionId";
	public static final String KEY_QUESTION_TEXT = "questionText";
	public static final String KEY_BTNLEFT_ID = "btnLeftId";
	public static final String KEY_BTNLEFT_TEXT = "btnLeftText";
	public static final String KEY_BTNRIGHT_ID = "btnRightId";
	public static final String KEY_BTNRIGHT_TEXT = "btnRightText";

    /**
     * Instances must come from here, because onCreateDialog reads every value from getArguments(),
     * which is null on a fragment created without arguments. Keeping the values in the arguments
     * Bundle rather than in fields lets the system rebuild the dialog after the fragment is
     * recreated.
     */
    public static FlexibleDialogFragment newInstance(String questionId, String questionText, String btnLeftId, String btnLeftText, String btnLeftData, String btnRightId, String btnRightText, String btnRightData) {

		FlexibleDialogFragment dialogInstance = new FlexibleDialogFragment();

		Bundle arguments = new Bundle();
        arguments.putString(KEY_QUESTION_ID, questionId);
        arguments.putString(KEY_QUESTION_TEXT, questionText);
        arguments.putString(KEY_BTNLEFT_ID, btnLeftId);
        arguments.putString(KEY_BTNLEFT_TEXT, btnLeftText);
        arguments.putString(KEY_BTNLEFT_DATA, btnLeftData);
        arguments.putString(KEY_BTNRIGHT_ID, btnRightId);
        arguments.putString(KEY_BTNRIGHT_TEXT, btnRightText);
		arguments.putString(KEY_BTNRIGHT_DATA, btnRightData);
		dialogInstance.setArguments(arguments);

		return dialogInstance;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final String questionId = getArguments().getString(KEY_QUESTION_ID);
		final String questionText = getArguments().getString(KEY_QUESTION_TEXT);
		final String btnLeftId = getArguments().getString(KEY_BTNLEFT_ID);
		final String btnLeftText = getArguments().getString(KEY_BTNLEFT_TEXT);
		final String btnLeftData = getArguments().getString(KEY_BTNLEFT_DATA);
		final String btnRightId = getArguments().getString(KEY_BTNRIGHT_ID);
		final String btnRightText = getArguments().getString(KEY_BTNRIGHT_TEXT);
		final String btnRightData = getArguments().getString(KEY_BTNRIGHT_DATA);


		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());

		alertDialogBuilder.setMessage(questionText);

		// An empty label falls back to "Yes". The label must not be null, since equals is called
		// on it. Either way, the click runs the left action and logs "action_clicked".
		if (btnLeftText.equals("")) {
			alertDialogBuilder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							performAction(dialog, btnLeftId, btnLeftData);
							// The event category is "popup_" plus the part of questionId after its
							// first underscore; for example, "q_rate" gives "popup_rate".
							TrackingManager.trackEvent("popup_" + StringUtils.substringAfter(questionId, "_"), "action_clicked");

						}
					});
		} else {
			alertDialogBuilder.setPositiveButton(btnLeftText,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							performAction(dialog, btnLeftId, btnLeftData);
							TrackingManager.trackEvent("popup_" + StringUtils.substringAfter(questionId, "_"), "action_clicked");
						}
					});
		}

		// The right button uses the same fallback, labelled "No" when the text is empty, and its
		// clicks log "no_thanks_clicked".
		if (btnRightText.equals("")) {
			alertDialogBuilder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							performAction(dialog, btnRightId, btnRightData);
							TrackingManager.trackEvent("popup_" + StringUtils.substringAfter(questionId, "_"), "no_thanks_clicked");

						}
					});
		} else {
			alertDialogBuilder.setNegativeButton(btnRightText,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							performAction(dialog, btnRightId, btnRightData);
							TrackingManager.trackEvent("popup_" + StringUtils.substringAfter(questionId, "_"), "no_thanks_clicked");
						}
					});
		}

		alertDialogBuilder.setCancelable(false);

		// This is logged whenever the dialog is built, which includes rebuilding after the
		// fragment is recreated.
		TrackingManager.trackEvent("popup_" + StringUtils.substringAfter(questionId, "_"), "shown");

		return alertDialogBuilder.create();

	}

	/**
	 * Every id rule is checked in turn rather than stopping at the first match, though each listed
	 * id fits only one rule. actionUrl is read only for the URL-opening ids. Ids that match no
	 * rule do nothing beyond the dismissal AlertDialog performs after any button click.
	 */
	public void performAction(DialogInterface dialog, String actionId, String actionUrl) {
		if (actionId.equals("Y")) { // Dismiss
			dialog.cancel();
		}

		if ((actionId.equals("Z_1") || actionId.equals("Z_2")) && actionUrl != null) { // Open URL
			try {
				// If no activity can handle the URL, the error is ignored, so the dialog just
				// closes.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl)));
			} catch (ActivityNotFoundException e) {
			}

		}

		if (actionId.equals("Z_3") || actionId.equals("Z_4")) { // Rate app
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +  getActivity().getPackageName())));
			} catch (android.content.ActivityNotFoundException anfe) {
				// if Google Play is not present on the device, open web browser
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" +  getActivity().getPackageName())));
			}

		}

		if (actionId.equals("Z_5")) {
		}

		if ((actionId.equals("Z_6") || actionId.equals("Z_7")
				|| actionId.equals("Z_8") || actionId.equals("Z_9"))
				&& User.getInstance().isSyncUser() && User.getInstance().hasPassword() && User.getInstance().hasPortfolio()) { // Cloud sync
			// The refresh runs only for a user who is a sync user, has a password and has a
			// portfolio; otherwise these ids do nothing.
			PortfoliosDataObject.getInstance().asyncServerRefresh();
		}

		if (actionId.equals("Z_10") || actionId.equals("Z_12")) { // Tweet this app URL
			MainActivity.share("",getResources().getString(R.string.share_content_twitter), getActivity());
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Every dismissal, including the one after any button click, finishes the host activity.
		// This way SAActivityDialog, which has no content view of its own, closes together with
		// the popup.
		getActivity().finish();
	}
}
