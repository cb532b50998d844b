/*
 * Hosts a dialog without any layout of its own. onCreate reads an int type from the Intent extras
 * and shows either a ForceUpdateDialogFragment or a FlexibleDialogFragment through the support
 * fragment manager, building it from further values in those same extras. onResume and onPause
 * forward to AnalyticsHelper.
 */
package sa.peldetra;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import sa.calnovan.AnalyticsHelper;

public class SAActivityDialog extends FragmentActivity {

	public static final String TAG = SAActivityDialog.class.getSimpleName();

	// Key in the activity Intent extras that holds the kind of dialog to show
	public static final String KEY_DIALOG_TYPE = "KEY_DIALOG_TYPE";
	public static final int DIALOG_TYPE_UPDATE = 0;
	public static final int DIALOG_TYPE_FLEXIBLE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * Extract from Bundle the data we need to retrieve the Dialog...
		 */
		Bundle extras = getIntent().getExtras();

		// With no extras, nothing is shown. A missing type key reads as 0, which is
		// DIALOG_TYPE_UPDATE. Any value other than 0 or 1 matches no case and leaves the activity
		// without a dialog.
		if (extras != null)
			switch (extras.getInt(KEY_DIALOG_TYPE)) {

				case (DIALOG_TYPE_UPDATE):
					showUpdateDialog(extras);
					break;

				case (DIALOG_TYPE_FLEXIBLE):
					showFlexiblePopup(extras);
					break;
			}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsHelper.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsHelper.pause();
	}

	private void showUpdateDialog(Bundle extras) {

		// Extract the parameters required from Bundle
		String title = extras.getString("title");
		String text = extras.getString("text");
		// getBoolean yields false when the key is absent, so an update is forced only if the
		// sender sets this extra to true.
		Boolean isforceUpdate = extras.getBoolean("isForceUpdate");
		ForceUpdateDialogFragment mdf = ForceUpdateDialogFragment.newInstance(title, text, isforceUpdate);
		mdf.show(getSupportFragmentManager(), ForceUpdateDialogFragment.TAG);
	}

	private void showFlexiblePopup( Bundle extras) {

		// Extract the parameters required from Bundle
		String questionId = extras.getString("questionId");
		String questionText = extras.getString("questionText");
		String btnLeftId = extras.getString("btnLeftId");
		String btnLeftText =  extras.getString("btnLeftText");
		String btnLeftData =  extras.getString("btnLeftData");
		String btnRightId = extras.getString("btnRightId");
		String btnRightText =  extras.getString("btnRightText");
		String btnRightData = extras.getString("btnRightData");

		// The extras keys read above have the same values as the FlexibleDialogFragment KEY_
		// constants, so a sender can use either.
		FlexibleDialogFragment fdf =  FlexibleDialogFragment.newInstance(questionId, questionText, btnLeftId, btnLeftText, btnLeftData, btnRightId, btnRightText, btnRightData);
		fdf.show(getSupportFragmentManager(), FlexibleDialogFragment.TAG);
	}
}
