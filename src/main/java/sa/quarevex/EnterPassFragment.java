/*
 * Second setup step for an address the server already knows: the user types a password, which is
 * sent with the email to User.sync, or asks for a password email through User.sendSyncEmail.
 * newInstance stores the address in the arguments, onCreate copies it into mUserMail, and
 * onCreateView displays it and wires the password field, sign-in button and forgot-password link.
 * A successful sync either opens AppCoreActivity when portfolio data already holds symbols or
 * makes CreatePortfolioFragment the setup root. Each request shows the progress bar, and its
 * listener hides it again.
 */
package sa.quarevex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.wellazo.webwrapper.R;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import sa.alrevo.AppCoreActivity;
import sa.alrevo.SetupCoreActivity;
import sa.zenvatro.PortfoliosDataObject;
import sa.obtedex.IDataResponseEventListener;
import sa.galralio.User;
import sa.welrolor.TrackingManager;
import sa.calnovan.TextUtils;

public class EnterPassFragment extends CoreFragment {

    private static final String TAG                 = EnterPassFragment.class.getSimpleName();

    private Button              mBtnSignIn;
    private EditText            mPasswordEditText;
    private ProgressBar         mProgressBar;
    /**
     * Address used for signing in. It is set once in onCreate from the "email" argument and sent
     * with every sync and sendSyncEmail call.
     */
    private String              mUserMail;

    private LinearLayout        mForgotPasswordLinkText;

    private TextView            mUserMailText;
    
    /**
     * Flag passed to sendSyncEmail and flipped after every send, from either the link or the
     * dialog's RESEND button. Sends therefore alternate false, true, false, and the sequence
     * restarts with each new fragment instance.
     */
    private boolean             mClickResendCounter         = false;

    /**
     * Keeps the sign-in button enabled only while validatePasswordField accepts the text with its
     * flag false; Enter and click pass true instead.
     */
    TextWatcher                 mPasswordTextWatcher        = new TextWatcher() {

                                                                @Override
                                                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                                    if (TextUtils.validatePasswordField(mActivity, mPasswordEditText, "roadblock/sync", false)) {
                                                                        mBtnSignIn.setEnabled(true);

                                                                    }
                                                                    else {
                                                                        mBtnSignIn.setEnabled(false);
                                                                    }
                                                                }

                                                                @Override
                                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                                }


                                                                @Override
                                                                public void afterTextChanged(Editable s) {
                                                                    // Runs the validator again after the edit with the
                                                                    // same arguments; its boolean result is not used
                                                                    // here.
                                                                    TextUtils.validatePasswordField(mActivity, mPasswordEditText, "roadblock/sync", false);

                                                                }
                                                            };

    /**
     * An Enter release submits through mBtnSignIn.performClick. An invalid password consumes the
     * key by returning true. Everything else, including ACTION_DOWN, returns false so the field
     * still handles it.
     */
    View.OnKeyListener          mPasswordKeyListener        = new View.OnKeyListener() {

                                                                @Override
                                                                public boolean onKey(View v, int keyCode, KeyEvent event) {
                                                                    boolean stopNow = true;
                                                                    if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                                                                        if (!TextUtils.validatePasswordField(mActivity, mPasswordEditText, "roadblock/sync", true)) {
                                                                            return stopNow;

                                                                        }
                                                                        mBtnSignIn.performClick();
                                                                    }

                                                                    return false;
                                                                }
                                                            };


    /**
     * Handles the sync reply. The spinner is hidden first for every outcome. A
     * User.ServerErrorList is shown as one message joined by ", " under the wrong_password label,
     * and the form is unlocked for another try.
     */
    private IDataResponseEventListener mSigninListener             = new IDataResponseEventListener() {

                                                                @Override
                                                                public void onResponse(ArrayList<?> values) {

                                                                    mProgressBar.setVisibility(View.GONE);
                                                                    if (values instanceof User.ServerErrorList) {
                                                                        showErrorMsg(StringUtils.join(values, ", "), "roadblock/sync",
                                                                                "wrong_password", true);
                                                                        mBtnSignIn.setEnabled(true);
                                                                        mPasswordEditText.setEnabled(true);
                                                                    }
                                                                    else {
                                                                        // Any reply that is not an error list counts as
                                                                        // success; the toast reads the email from the User
                                                                        // singleton rather than mUserMail.
                                                                        Toast.makeText(mActivity, mActivity.getString(R.string.sync_success, User.getInstance().getUserEmail()),
                                                                                Toast.LENGTH_SHORT).show();
                                                                        TrackingManager.trackEvent("roadblock/sync", "sync_success");
                                                                        // When getSymbolsCount(0L) is above zero, portfolio
                                                                        // data already has symbols. It is refreshed from the
                                                                        // server, AppCoreActivity is started, and the setup
                                                                        // activity is finished so Back does not return to
                                                                        // it. Otherwise setup continues with
                                                                        // CreatePortfolioFragment as the new root.
                                                                        if (PortfoliosDataObject.getInstance().getSymbolsCount(0L) > 0) {
                                                                            PortfoliosDataObject.getInstance().asyncServerRefresh();
                                                                            startActivity(new Intent(mActivity, AppCoreActivity.class));
                                                                            mActivity.finish();
                                                                        }
                                                                        else {
                                                                            (( SetupCoreActivity) mActivity).setFragmentAsRoot(new CreatePortfolioFragment());
                                                                        }
                                                                    }
                                                                }

                                                                @Override
                                                                public void onError() {
                                                                    // Network or server failure unlocks the form so the
                                                                    // user can retry, then shows a generic error.
                                                                    mProgressBar.setVisibility(View.GONE);
                                                                    mBtnSignIn.setEnabled(true);
                                                                    mPasswordEditText.setEnabled(true);
                                                                    showServerErrorMsg("roadblock/sync");
                                                                }
                                                              };

    /**
     * Handles replies to password-email requests from both the link and the dialog. An error list
     * is shown joined by ", ". On success a dialog opens whose OK only logs an event and whose
     * RESEND sends again through this same listener, so each successful resend opens the dialog
     * again.
     */
    private IDataResponseEventListener mForgotPasswordListener     = new IDataResponseEventListener() {

                                                                @Override
                                                                public void onResponse(ArrayList<?> values) {
                                                                    mProgressBar.setVisibility(View.GONE);
                                                                    if (values instanceof User.ServerErrorList) {
                                                                        showErrorMsg(StringUtils.join(values, ", "), "roadblock/sync", "error", true);
                                                                    }
                                                                    else {
                                                                        (new AlertDialog.Builder(mActivity)).setTitle(R.string.setup_forgot_password_pop_up_title).setMessage(R.string.setup_forgot_password_pop_up_message)
                                                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                                    @Override
                                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                                        TrackingManager.trackEvent("forgot_popup", "clicked_ok");
                                                                                        
                                                                                    }
                                                                                }).setNegativeButton("RESEND", new DialogInterface.OnClickListener() {
                                                                                    @Override
                                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                                        // Sends with the stored mUserMail and the current
                                                                                        // flag, then flips the flag. No spinner is shown for
                                                                                        // this send, though the reply still hides it.
                                                                                        User.getInstance().sendSyncEmail(mActivity.getApplicationContext(), mUserMail, mClickResendCounter, mForgotPasswordListener);
                                                                                        mClickResendCounter = !mClickResendCounter;
                                                                                        TrackingManager.trackEvent("forgot_popup", "clicked_resend");
                                                                                    }
                                                                                }).show();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onError() {
                                                                    // Only the spinner is hidden, because this request
                                                                    // never locked the password field or the button.
                                                                    mProgressBar.setVisibility(View.GONE);
                                                                    showServerErrorMsg("roadblock/sync");
                                                                }
                                                            };

    /**
     * Requires checkConnectionOnClick(true) and a valid password. It then locks the form, shows
     * the spinner and calls sync with mUserMail and the typed password; mSigninListener unlocks
     * the form on any failure.
     */
    View.OnClickListener        mSignInClickListener        = new View.OnClickListener() {

                                                                @Override
                                                                public void onClick(View v) {

                                                                    if ((( SetupCoreActivity) mActivity).checkConnectionOnClick(true)) {

                                                                        if (TextUtils.validatePasswordField(mActivity, mPasswordEditText, "roadblock/sync", true)) {
                                                                            mProgressBar.setVisibility(View.VISIBLE);
                                                                            mBtnSignIn.setEnabled(false);
                                                                            mPasswordEditText.setEnabled(false);
                                                                            hideKeyboard();
                                                                            // The password is read from the field only at this
                                                                            // point and is not kept in any field of this
                                                                            // fragment.
                                                                            User.getInstance().sync(mActivity.getApplicationContext(), mUserMail, mPasswordEditText.getText().toString(), mSigninListener, false, null);
                                                                            TrackingManager.trackEvent("roadblock/sync", "pass_entered");
                                                                        }
                                                                    }
                                                                }
                                                            };

    /**
     * Sends a password email for mUserMail without a connection check or form lock. Only the
     * spinner is shown, and mForgotPasswordListener hides it.
     */
    View.OnClickListener        mForgotPasswordClikListener = new View.OnClickListener() {

                                                                @Override
                                                                public void onClick(View v) {
                                                                    mProgressBar.setVisibility(View.VISIBLE);
                                                                    hideKeyboard();
                                                                    User.getInstance().sendSyncEmail(mActivity, mUserMail, mClickResendCounter, mForgotPasswordListener);
                                                                    mClickResendCounter = !mClickResendCounter;
                                                                    TrackingManager.trackEvent("roadblock/sync", "retrieve_password_clicked");
                                                                }
                                                            };

    /**
     * Used by EnterMailFragment's reply handler. The address goes under the "email" key of the
     * arguments, which the fragment framework keeps when it re-creates the fragment.
     */
    public static EnterPassFragment newInstance(String userMail) {
        EnterPassFragment enterPassFragment = new EnterPassFragment();
        Bundle bundle = new Bundle();
        bundle.putString("email", userMail);
        enterPassFragment.setArguments(bundle);
        return enterPassFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the address that newInstance stored; an empty arguments bundle gives mUserMail the
        // value "".
        mUserMail = (!getArguments().isEmpty()) ? getArguments().getString("email") : "";

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.setup_verify_password_layout, container, false);

        mPasswordEditText = (EditText) mRootView.findViewById(R.id.password_field);
        mPasswordEditText.addTextChangedListener(mPasswordTextWatcher);
        mPasswordEditText.setOnKeyListener(mPasswordKeyListener);

        mUserMailText = (TextView) mRootView.findViewById(R.id.user_mail);
        // Shows the user which address the password will be checked against.
        mUserMailText.setText(mUserMail);

        mBtnSignIn = (Button) mRootView.findViewById(R.id.btn_setup_next);
        mBtnSignIn.setOnClickListener(mSignInClickListener);

        mForgotPasswordLinkText = (LinearLayout) mRootView.findViewById(R.id.forget_pass_link_layout);
        mForgotPasswordLinkText.setOnClickListener(mForgotPasswordClikListener);

        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.setup_progress_bar);

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start focuses the password field, shows the keyboard and logs a page view that is
        // not a back navigation.
        showKeyboard(mPasswordEditText);
        sendPageViewEvent(false);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void sendPageViewEvent(boolean isBack) {
        // Page views here use the roadblock/sync tag, the same tag used for this screen's
        // validation, errors and events.
        TrackingManager.trackPageView("roadblock/sync", null, isBack);
    }
}
