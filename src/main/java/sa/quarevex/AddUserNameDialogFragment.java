/*
 * Shows a dialog that asks for a new user name and sends it through the CommentsManager when the
 * device is online. onCreateDialog builds the form in code: a coloured rule and a text field, with
 * Submit and Cancel buttons. onStart then fetches the Submit button into mBtnSend. The text
 * watcher and the editor listener both touch that button, so they depend on onStart having run
 * first. Server replies arrive in mSentUserNameListener, which shows either the joined error list
 * or a confirmation dialog.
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

import sa.garlelio.ICommentsListener;
import sa.obtedex.IDataResponseEventListener;
import sa.galralio.User;
import sa.welrolor.CommentsManager;
import sa.calnovan.ConnectionChangeReceiver;

public class AddUserNameDialogFragment  extends CoreFragment{

	public static final String TAG = AddUserNameDialogFragment.class.getSimpleName();

	public CommentsManager mCommentManager;
	AlertDialog dialog;
	EditText mUserNameText;
	private Context mContent;
	TextView mPrivacy;
	/**
	 * Keeps Submit enabled only while the trimmed text is non-empty. For example, "  " trims to
	 * length 0 and disables it, while " a" enables it. It uses mBtnSend, which stays null until
	 * onStart has fetched it.
	 */
	TextWatcher mUserNameTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.toString().trim().length() > 0) {
				mBtnSend.setEnabled(true);
			} else {
				mBtnSend.setEnabled(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * On the keyboard's Done action, an exactly empty field returns true, which consumes the
	 * action and leaves focus in the field. Otherwise focus moves to Submit and false is returned
	 * so default handling still runs. The check is against "" and not a trimmed value, so "  "
	 * takes the focus branch.
	 */
	TextView.OnEditorActionListener mUserNameListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				if (mUserNameText.getText().toString().equals("")) {
					return true;    
				} else {
					mBtnSend.setFocusableInTouchMode(true);
					mBtnSend.requestFocus();
				}
			}
			return false;
		}
	};
	Button mBtnSend;
	private ICommentsListener mCommentListener;

    public static AddUserNameDialogFragment newInstance(Context context,CommentsManager currentCommentManager, ICommentsListener commentListener){
    	AddUserNameDialogFragment addUserDialogFragment = new AddUserNameDialogFragment(context,currentCommentManager,commentListener);
        return addUserDialogFragment;
    }

	/**
	 * The collaborators are kept in fields and are not put into the fragment arguments.
	 */
	public AddUserNameDialogFragment(Context context, CommentsManager commentManager, ICommentsListener commentListener){
		super();
		mCommentManager = commentManager;
		mContent = context;
		mCommentListener = commentListener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getDialog() is non-null here because onCreateDialog has already run. The animation is
		// set on the dialog window's attributes.
		getDialog().getWindow().getAttributes().windowAnimations = R.anim.activity_enter_from_bottom;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
        // The body is a vertical layout holding a 2px rule and then the field. The field's 240px
        // bottom margin leaves space below it.
        LinearLayout mRootView = new LinearLayout(mActivity);
		mRootView.setOrientation(LinearLayout.VERTICAL);
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 20, 0, 0);
		
		mUserNameText = new EditText(mActivity);
		mUserNameText.addTextChangedListener(mUserNameTextWatcher);
		mUserNameText.setOnEditorActionListener(mUserNameListener);
		mUserNameText.setTextColor(Color.BLACK);
		
		LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		editParams.setMargins(0, 20, 0, 240);
		mUserNameText.setLayoutParams(editParams);
		mUserNameText.setHint("");
		mRootView.addView(createHorizontalLine());
		mRootView.addView(mUserNameText);
		
		// The neutral button acts as Submit. A null listener on the negative button makes Cancel
		// just dismiss the dialog.
		dialog = new AlertDialog.Builder(mActivity)
		.setTitle(getString(R.string.menu_add_new_user_name))
		.setMessage(getString(R.string.menu_add_new_user_name_text))
        .setNeutralButton("Submit", new SentUserNameClickListener())
		.setView(mRootView)
		.setNegativeButton("Cancel", null).create();
        return dialog;
	}

	/**
	 * AlertDialog buttons exist only once the dialog is shown. That happens in
	 * DialogFragment.onStart, so this is called after super.onStart().
	 */
	public void setSendButtonDisabled(){
        mBtnSend = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		mBtnSend.setEnabled(false);
	}

	private View createHorizontalLine() {
		return createlLine(ViewGroup.LayoutParams.MATCH_PARENT, 2);
	}

	private View createlLine(int width, int height) {
		View line = new View(mActivity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
		line.setLayoutParams(layoutParams);
		line.setBackgroundColor(Color.parseColor("#6fccee"));		
		return line;
	}

	public void closeDialog(){
		dialog.cancel();
	}

    /**
     * Hides the keyboard and shows progress before checking connectivity. When offline, it turns
     * progress off again and shows the connection error instead of sending.
     */
    private class SentUserNameClickListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which) {
            hideKeyboard();
            showProgressBar(true);
            if(ConnectionChangeReceiver.isOnline()){
                // The text is sent as typed, without trimming, so " bob " keeps its spaces.
                String newUserName = mUserNameText.getText().toString();
                mCommentManager.addNewUserName(newUserName);
            } else {
                showProgressBar(false);
                showErrorMsg(getString(R.string.internet_required_message), null, null, false);
            }
        }
    }

	/**
	 * A ServerErrorList response is joined with ", ", so ["a","b"] becomes "a, b", and shown as an
	 * error. Any other list counts as success and opens a confirmation dialog.
	 */
	private IDataResponseEventListener mSentUserNameListener = new IDataResponseEventListener(){
		@Override
		public void onResponse(ArrayList<?> values) {
			showProgressBar(false);
			if(values instanceof User.ServerErrorList){
				String errors = StringUtils.join(values, ", ");
				showErrorMsg(errors, "report_problem", "error", true);
			}
			else{
                showProgressBar(false);
                // Skips the confirmation when the activity is finishing, because a dialog cannot
                // be shown on a window that is going away.
                if(!mActivity.isFinishing()) {
                    new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.report_problem_pop_up_title)
                    .setMessage(R.string.report_problem_pop_up_message)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Clearing the field triggers the text watcher, which disables Submit
                            // again.
                            mUserNameText.setText("");
                        }
                    }).show();
                }
			}
		}

		@Override
		public void onError() {
			// A failed request only hides the progress bar; no message is shown.
			showProgressBar(false);
		}
	};

	@Override
	public void onStart() {
		super.onStart();
        // Send starts disabled unless the field already holds non-blank text. The text watcher
        // enables it once non-blank text is entered.
        setSendButtonDisabled();
        mBtnSend.setEnabled(mUserNameText.getText().toString().trim().length() > 0);
	}
	@Override
	public void sendPageViewEvent(boolean isBack) {
	}
}
