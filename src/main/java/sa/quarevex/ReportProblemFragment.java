/*
 * Builds a dialog in which the user enters a reply e-mail address and a message, then sends both
 * as a problem report with the HTTP user agent appended. The two text watchers and onStart enable
 * the positive "Send" button only while the e-mail validates and the trimmed message is non-empty.
 * The key and editor-action listeners consume Enter and Done while the input is invalid. Tapping
 * Send validates again, checks connectivity and passes the text to User.sendReportEmail, whose
 * answer arrives in mSentEmailListener. mBtnSend is only read from the built dialog, so
 * onCreateDialog must run before setSendButtonDisabled.
 */
package sa.quarevex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellazo.webwrapper.R;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import sa.obtedex.IDataResponseEventListener;
import sa.galralio.User;
import sa.welrolor.TrackingManager;
import sa.calnovan.ConnectionChangeReceiver;
import sa.calnovan.SAHttpClient;
import sa.calnovan.TextUtils;

public class ReportProblemFragment extends CoreFragment {
	
	public static final String TAG = ReportProblemFragment.class.getSimpleName();
	TextView mPrivacy;
	EditText mMailEditText;
	EditText mMessageEditText;
	/**
	 * Null until setSendButtonDisabled reads the dialog's positive button; both watchers
	 * dereference it.
	 */
	Button mBtnSend;
	AlertDialog dialog;
	
	/**
	 * Recomputes the Send state on every e-mail edit, validating with the last argument false; a
	 * message of only spaces trims to length 0, so Send stays disabled.
	 */
	TextWatcher mMailTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (TextUtils.validateEmailField(mActivity, mMailEditText, "report_problem", false) 
					&& mMessageEditText.getText().toString().trim().length() > 0)
				mBtnSend.setEnabled(true);
			else
				mBtnSend.setEnabled(false);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
		
	};
	
	View.OnKeyListener mMailOnKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// On the Enter key release, returns true to swallow the key while the e-mail fails
			// validation (flag true) or the trimmed message is empty; otherwise returns false so
			// the field handles the key as usual.
			if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
				if (!TextUtils.validateEmailField(mActivity, mMailEditText, "report_problem", true) 
						|| mMessageEditText.getText().toString().trim().length()==0) {
					return true;
				}
			}
			return false;
		}
	};
	
	TextWatcher mMessageTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Uses s, the new message text, instead of reading the message field.
			if (TextUtils.validateEmailField(mActivity, mMailEditText, "report_problem", false) 
					&& s.toString().trim().length() > 0)
				mBtnSend.setEnabled(true);
			else
				mBtnSend.setEnabled(false);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// beforeTextChanged runs before onTextChanged, so fetching and disabling the button
			// here keeps onTextChanged from dereferencing a null mBtnSend on the first message
			// edit.
			if(mBtnSend == null){
				setSendButtonDisabled();
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	};
	
	TextView.OnEditorActionListener mMessageEditListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) { 
				// The message check here is an exact comparison with "", not a trimmed one, so a
				// message of spaces passes and focus moves on to Send.
				if (!TextUtils.validateEmailField(mActivity, mMailEditText, "report_problem", true) ||
						mMessageEditText.getText().toString().equals("")) {
					return true;
				}
				mBtnSend.setFocusableInTouchMode(true);
		        mBtnSend.requestFocus();
			}
			return false;
		}
	};

	
    
    public static ReportProblemFragment newInstance(Context context) {
    	ReportProblemFragment reportProblemFragment = new ReportProblemFragment();
        return reportProblemFragment;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	   	
	    	// The view tree is built in code as a vertical LinearLayout holding a separator, the
	    	// e-mail field and the message field, with margins given in pixels.
	    	LinearLayout mRootView = new LinearLayout(mActivity);
	    	mRootView.setOrientation(LinearLayout.VERTICAL);
	    	mRootView.setLayoutParams(new ViewGroup.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT,
	                ViewGroup.LayoutParams.MATCH_PARENT));
	    	
	    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		    	    ViewGroup.LayoutParams.MATCH_PARENT,
		    	    ViewGroup.LayoutParams.WRAP_CONTENT);
	    	
	    	mMailEditText = new EditText(mActivity);
	    	// The stored address is set before the watcher is attached, so this setText does not
	    	// run the watcher while mBtnSend is still null.
	    	mMailEditText.setText(User.getInstance().getUserEmail());
	    	mMailEditText.addTextChangedListener(mMailTextWatcher);
	    	mMailEditText.setOnKeyListener(mMailOnKeyListener);
	    	mMailEditText.setTextColor(Color.BLACK);
	    	params.setMargins(0, 20, 0, 0);
	    	mMailEditText.setLayoutParams(params);
	    	
	    	mMessageEditText = new EditText(mActivity);
	    	mMessageEditText.addTextChangedListener(mMessageTextWatcher);
	    	mMessageEditText.setOnEditorActionListener(mMessageEditListener);
	    	mMessageEditText.setTextColor(Color.BLACK);
	    	LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
	    	    ViewGroup.LayoutParams.MATCH_PARENT,
	    	    ViewGroup.LayoutParams.WRAP_CONTENT);
	    	params1.setMargins(0, 20, 0, 240);
	    	mMessageEditText.setLayoutParams(params1);
	    	mMessageEditText.setHint("Personal message / explanation");
	    	mRootView.addView(createHorizontalLine());
	    	mRootView.addView(mMailEditText);
	    	mRootView.addView(mMessageEditText);
	    	
	        // The dialog is kept in a field so that setSendButtonDisabled can look up its positive
	        // button later; Cancel has no listener of its own.
	        dialog = new AlertDialog.Builder(mActivity)
	                .setTitle(getString(R.string.menu_report_bug))
	                .setMessage(getString(R.string.menu_report_problem_text))
	                .setPositiveButton("Send", new SentEmailClickListener())
	                .setView(mRootView)
	                .setNegativeButton("Cancel", null)
	                .create();

	        return dialog;
    }
    
    // make the button "Send" disable when dialog is showed
    public void setSendButtonDisabled(){
    	// Needs the dialog built and shown, which holds after super.onStart or at the first
    	// message edit.
    	mBtnSend =  dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    	mBtnSend.setEnabled(false);

    }
    
    /**
     * Returns a full-width, 2-pixel-high coloured bar that sits above the e-mail field.
     */
    private View createHorizontalLine() {
        return createlLine(LinearLayout.LayoutParams.MATCH_PARENT, 2);
    }
    
    private View createlLine(int width, int height) {
        View line = new View(mActivity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        line.setLayoutParams(layoutParams);
        line.setBackgroundColor(Color.parseColor("#6fccee"));
        return line;
     }
    
    private IDataResponseEventListener mSentEmailListener = new IDataResponseEventListener() {
	    
		public void onResponse(ArrayList<?> values) {
			showProgressBar(false);
			// A User.ServerErrorList is joined into one message, so errors [a, b] show as "a, b";
			// any other list counts as success.
			if (values instanceof User.ServerErrorList) {
				showErrorMsg(StringUtils.join(values, ", "),
						"report_problem", "error", true);
			} else {
				showProgressBar(false);
				// A finishing activity gets no confirmation dialog.
				if (!mActivity.isFinishing()) {
					new AlertDialog.Builder(mActivity).setTitle(R.string.report_problem_pop_up_title).setMessage(R.string.report_problem_pop_up_message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						// OK also arrives here, because its handler calls cancel, so the message
						// field is cleared however the confirmation closes.
						@Override
						public void onCancel(DialogInterface dialog) {
							//set the message empty
							mMessageEditText.setText("");
						}
					}).show();
				}
			}
		}
	    
		public void onError() {
					
			// On a transport failure the spinner is hidden and the generic server error is shown
			// under the report category.
			showProgressBar(false);
			showServerErrorMsg("report_problem");	
			
		}
	};

	private class SentEmailClickListener implements DialogInterface.OnClickListener{

		public void onClick(DialogInterface dialog, int which) {
			// An invalid address returns before the keyboard is hidden, the spinner is shown or
			// any request is made.
			if (!TextUtils.validateEmailField(
					mActivity,
					mMailEditText,
					"report_problem", true)) {
				return;
			}
			hideKeyboard();
			showProgressBar(true);
			if (ConnectionChangeReceiver.isOnline()) {

				String email = mMailEditText.getText().toString();
				String emailContent = mMessageEditText.getText().toString();
				// The body gets a divider and the client's user agent appended: "Crash on load"
				// becomes "Crash on load\n\n\n----------\nApp Info: " followed by that agent.
				User.getInstance()
						.sendReportEmail(
								mActivity.getApplicationContext(),
								email,
								emailContent
										+ "\n\n\n----------\nApp Info: "
										+ SAHttpClient.getUserAgent(),
								mSentEmailListener);
				// The event is tracked when the request is issued, before any response arrives.
				TrackingManager.trackEvent(
						"report_problem",
						"bug_report_sent");
			} else {
				// Offline, the spinner shown just above is hidden again and the internet-required
				// message is shown in its place.
				showProgressBar(false);
				showErrorMsg(getString(R.string.internet_required_message), null, null, false);
			}
		}
		
	}
    
    private class PrivacyClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Hides the keyboard and records a privacy-link event; it does not open anything
			// itself.
			hideKeyboard();
			TrackingManager.trackEvent("report_problem", "privacy_link_clicked");			
		}
    	
    }
    
    @Override
    public void onStart() {
    	super.onStart();
 
		// Send starts disabled unless the fields already hold a valid e-mail and a message.
    	setSendButtonDisabled();
		mBtnSend.setEnabled(TextUtils.validateEmailField(mActivity, mMailEditText, "report_problem", false)
				&& mMessageEditText.getText().toString().trim().length() > 0);
    }

	@Override
	public void sendPageViewEvent(boolean isBack) {
		// This dialog tracks no page view.
		return;
		
	}

}
