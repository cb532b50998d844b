/*
 * Collects the user's email as the first setup step, asks the server through User.signup whether
 * it is known, and moves to the next setup screen based on the reply. onCreateView wires the
 * field, the continue button and the Google button to the listener fields. Typing re-validates the
 * address and toggles the continue button, while Enter or the button submits it. While a request
 * runs, the field and button are disabled and the progress bar shown, and disableSpinner restores
 * them. The reply selects password entry, password creation or email confirmation and adds that
 * fragment to the hosting SetupCoreActivity.
 */
package sa.quarevex;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.wellazo.webwrapper.R;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import sa.alrevo.SetupCoreActivity;
import sa.obtedex.IDataResponseEventListener;
import sa.galralio.User;
import sa.welrolor.TrackingManager;
import sa.calnovan.TextUtils;

public class EnterMailFragment extends CoreFragment {

    private static final String  TAG                           = EnterMailFragment.class.getSimpleName();

    private Button               mBtnContinue;
    private LinearLayout         mBtnGoogleSignin;
    private EditText             mMailEditText;
    private ProgressBar          mProgressBar;
    /**
     * Address captured at submit time rather than read live from the field; the response handler
     * passes this copy to the next fragment.
     */
    private String               mUserMail;

    /**
     * Runs on every edit, so the continue button is enabled only while the current text passes
     * validateEmailField; the flag is false here, but true on Enter and on click.
     */
    TextWatcher                  mMailTextWatcher              = new TextWatcher() {

                                                                   @Override
                                                                   public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                                       if (TextUtils.validateEmailField(mActivity, mMailEditText, "roadblock/step_1", false)) {
                                                                           mBtnContinue.setEnabled(true);
                                                                       }
                                                                       else {
                                                                           mBtnContinue.setEnabled(false);
                                                                       }
                                                                   }

                                                                   @Override
                                                                   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                                   }

                                                                   @Override
                                                                   public void afterTextChanged(Editable s) {
                                                                   }

                                                               };

    /**
     * Lets Enter submit the form. Only ACTION_UP is handled, so one press triggers one submit;
     * ACTION_DOWN and other keys return false and reach the field as usual.
     */
    View.OnKeyListener           mMailKeyListener              = new View.OnKeyListener() {

                                                                   @Override
                                                                   public boolean onKey(View v, int keyCode, KeyEvent event) {
                                                                       boolean stopNow = true;
                                                                       if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                                                                           // Returning true consumes the Enter release when the
                                                                           // address fails validation, so no submit happens.
                                                                           if (!TextUtils.validateEmailField(mActivity, mMailEditText, "roadblock/step_1", true)) {
                                                                               return stopNow;
                                                                           }
                                                                           // performClick runs mConfirmEmailClickListener,
                                                                           // which checks the connection and validates again
                                                                           // before sending.
                                                                           mBtnContinue.performClick();
                                                                       }
                                                                       return false;
                                                                   }
                                                               };

                                                               
    /**
     * Handles the signup reply. A User.ServerErrorList is shown as one message joined by ", "
     * (["a","b"] becomes "a, b"). An empty list is treated as a failure. Otherwise the first
     * element is read as a JSONObject, and the presence of its keys, not their values, chooses the
     * next screen.
     */
    private  IDataResponseEventListener mComfirmMailListener   = new IDataResponseEventListener() {

                                                                   @Override
                                                                   public void onResponse(ArrayList<?> values) {
                                                                       // Hiding the spinner and unlocking the form first
                                                                       // means every outcome leaves the form usable again.
                                                                       disableSpinner();
                                                                       if (values instanceof User.ServerErrorList) {
                                                                           showErrorMsg(StringUtils.join(values, ", "), "roadblock/step_1", "error", true);
                                                                       }
                                                                       else if (values.size() == 0) {
                                                                           onError();
                                                                       }
                                                                       else {
                                                                           disableSpinner();
                                                                           JSONObject data = (JSONObject) values.get(0);
                                                                           // An "existing" key leads to password entry for
                                                                           // mUserMail; it is checked before "passed", so a
                                                                           // reply carrying both goes to EnterPassFragment.
                                                                           if (data.has("existing")) {
                                                                               // Only a SetupCoreActivity host receives the
                                                                               // password fragment; any other host gets no new
                                                                               // screen in this branch.
                                                                               if (mActivity instanceof SetupCoreActivity) {
                                                                                   (( SetupCoreActivity) mActivity).addFragment(EnterPassFragment.newInstance(mUserMail));
                                                                               }
                                                                           }
                                                                           else if (data.has("passed") && !User.getInstance().hasPassword()) {
                                                                               (( SetupCoreActivity) mActivity).addFragment(new CreatePassFragment());

                                                                           }
                                                                           else {
                                                                               (( SetupCoreActivity) mActivity).addFragment(EmailConfirmationFragment.newInstance(mUserMail));
                                                                           }

                                                                       }

                                                                   }

                                                                   @Override
                                                                   public void onError() {
                                                                       // Same cleanup as a normal reply, then a generic
                                                                       // server error under the step_1 tag.
                                                                       disableSpinner();
                                                                       showServerErrorMsg("roadblock/step_1");
                                                                   }
                                                               };

    /**
     * Submit path shared by the button, Enter and resendEmail. It requires
     * checkConnectionOnClick(true) and a valid address, then locks the form, shows the spinner,
     * stores the address in mUserMail and starts signup with mComfirmMailListener as the callback.
     */
    View.OnClickListener         mConfirmEmailClickListener    = new View.OnClickListener() {

                                                                   @Override
                                                                   public void onClick(View v) {

                                                                       if ((( SetupCoreActivity) mActivity).checkConnectionOnClick(true)) {
                                                                           if (TextUtils.validateEmailField(mActivity, mMailEditText, "roadblock/step_1", true)) {

                                                                               // Disabling both views blocks a second submit and
                                                                               // further edits while the request is in flight;
                                                                               // disableSpinner undoes this.
                                                                               mBtnContinue.setEnabled(false);
                                                                               mMailEditText.setEnabled(false);
                                                                               hideKeyboard();
                                                                               mProgressBar.setVisibility(View.VISIBLE);
                                                                               mUserMail = mMailEditText.getText().toString();
                                                                               User.getInstance().signup(mActivity.getApplicationContext(), mUserMail, null, false, false, mComfirmMailListener);
                                                                               // The event is logged after the request starts and
                                                                               // records the entered address as its value.
                                                                               TrackingManager.trackEvent("roadblock/step_1", "email_entered", "email", mUserMail);
                                                                           }
                                                                       }
                                                                   }

                                                               };

    /**
     * Starts Google sign-in through the host activity. It locks the form and shows the spinner
     * like a manual submit. In this fragment, only disableSpinner undoes that.
     */
    View.OnClickListener         mGooglePlusSignInClickListener = new View.OnClickListener() {

                                                                   @Override
                                                                   public void onClick(View v) {
                                                                       // Uses checkConnection, unlike the email submit,
                                                                       // which calls checkConnectionOnClick(true).
                                                                       if ((( SetupCoreActivity) mActivity).checkConnection()) {
                                                                           hideKeyboard();
                                                                           mProgressBar.setVisibility(View.VISIBLE);
                                                                           mBtnContinue.setEnabled(false);
                                                                           mMailEditText.setEnabled(false);
                                                                           (( SetupCoreActivity) mActivity).onSignInButtonClicked();
                                                                       }
                                                                   }
                                                               };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.setup_enter_mail, container, false);

        // The Google button is a LinearLayout in this layout, so it takes a plain click listener.
        mBtnGoogleSignin = (LinearLayout) mRootView.findViewById(R.id.google_plus_sign_in_button);
        mBtnGoogleSignin.setOnClickListener(mGooglePlusSignInClickListener);
        mMailEditText = (EditText) mRootView.findViewById(R.id.setup_email_field);
        mMailEditText.addTextChangedListener(mMailTextWatcher);
        mMailEditText.setOnKeyListener(mMailKeyListener);
        mBtnContinue = (Button) mRootView.findViewById(R.id.btn_setup_continue);
        mBtnContinue.setOnClickListener(mConfirmEmailClickListener);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.setup_progress_bar);

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Focus and the keyboard go to the email field each time the fragment starts, and a page
        // view is sent with isBack false.
        showKeyboard(mMailEditText);
        sendPageViewEvent(false);
    }

    /**
     * Records the step_1 page view; isBack is forwarded so a return to this screen can be told
     * apart from a first visit.
     */
    @Override
    public void sendPageViewEvent(boolean isBack) {
        TrackingManager.trackPageView("roadblock/step_1", null, isBack);
    }

    /**
     * Puts the given address in the field and runs the normal submit. The click listener never
     * reads its View argument, so passing null works. Setting the text also fires
     * mMailTextWatcher, which updates the button before the submit checks run.
     */
    public void resendEmail(String email) {
        mMailEditText.setText(email);
        mConfirmEmailClickListener.onClick(null);
    }

    /**
     * Restores the idle state. The button is re-enabled whatever the field holds, because the
     * click listener validates again before sending.
     */
    public void disableSpinner() {
        mProgressBar.setVisibility(View.GONE);
        mBtnContinue.setEnabled(true);
        mMailEditText.setEnabled(true);
    }

}
