/*
 * Collects a new password during setup, keeping the register button enabled only while the field
 * validates, and submits it through User.setPassword. Enter on the field and the button share the
 * same validation. While a request is pending, the field and button are disabled and the progress
 * bar is shown. The response listener then either restores the inputs and shows an error toast,
 * goes straight to AppCoreActivity when portfolio 0 already has symbols, or makes
 * CreatePortfolioFragment the setup root.
 */
package sa.quarevex;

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
import android.widget.ProgressBar;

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

public class CreatePassFragment extends CoreFragment {
	
	private static final String TAG = CreatePassFragment.class.getSimpleName();
	
	
	private EditText mPassEditText;
	private Button mBtnRegister;
	private ProgressBar mProgressBar;
	
	TextWatcher mPasswordTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged( CharSequence s, int start, int before, int count ) {
			// The field is revalidated on every keystroke with the last flag false, unlike the
			// submit paths, which pass true.
			if(TextUtils.validatePasswordField( mActivity, mPassEditText, "set_password", false) ) {
				mBtnRegister.setEnabled( true );
			}
			else {
				mBtnRegister.setEnabled( false );
			}
		}
		
		@Override
		public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}
		
		@Override
		public void afterTextChanged( Editable s ) {}
	};
	
	View.OnKeyListener mPasswordKeyListener = new View.OnKeyListener() {
		
		@Override
		public boolean onKey( View v, int keyCode, KeyEvent event ) {
			boolean result = false;
			// Only the key-up of Enter acts, so one press does not submit twice; a valid field is
			// submitted by clicking the button, which repeats the validation.
			if( ( keyCode == KeyEvent.KEYCODE_ENTER ) && (event.getAction() == KeyEvent.ACTION_UP) ) {
				if( TextUtils.validatePasswordField( mActivity, mPassEditText, "set_password", true) ) {
					mBtnRegister.performClick( );
				} else {
					// consume the key when the password is invalid
					result = true;
				}
			}
			return result;
		}
	};
	
	private class ConfirmPassClickListener implements View.OnClickListener {

		@Override
		public void onClick( View v ) {
			
			// Inputs are disabled before the request so the password cannot be edited or sent
			// again while it is pending; only the listener's error paths enable them again.
			if(TextUtils.validatePasswordField( mActivity, mPassEditText, "set_password", true ) ) {
					hideKeyboard();
					mProgressBar.setVisibility( View.VISIBLE );
					mBtnRegister.setEnabled( false );
					mPassEditText.setEnabled( false );
					User.getInstance( ).setPassword( mActivity.getApplicationContext( ), mPassEditText.getText( ).toString( ), mComfirmPassListener );
					TrackingManager.trackEvent( "set_password", "pass_entered" );
			}
		}

	}

	private IDataResponseEventListener mComfirmPassListener = new IDataResponseEventListener() {

		@Override
		public void onResponse( ArrayList<?> values ) {
			mProgressBar.setVisibility( View.GONE );
			// A ServerErrorList means the password was rejected; its entries are joined with ", "
			// into one toast and tracked along with the message.
			if( values instanceof User.ServerErrorList ) {
				mBtnRegister.setEnabled( true );
				mPassEditText.setEnabled( true );
				showErrorMsg( StringUtils.join( values, ", " ), "set_password", "error", true );
			}
			// If the user links a portfolio to his account move directly to the Portfolio screen
			else if( PortfoliosDataObject.getInstance( ).getSymbolsCount( 0 ) > 0 ) {
				// Load the portfolio user has on account
				PortfoliosDataObject.getInstance( ).asyncServerRefresh( );
				// Start app core activity, without setup flow
				startActivity( new Intent( mActivity, AppCoreActivity.class ) );
				// Finishing removes the setup activity, so Back from AppCoreActivity does not
				// return to it.
				mActivity.finish( );
			} else {
				((SetupCoreActivity) mActivity).setFragmentAsRoot( new CreatePortfolioFragment( ) );
			}
		}

		@Override
		public void onError( ) {
			// A network failure gets the same recovery as a server error list, but with the
			// generic server error message.
			mProgressBar.setVisibility( View.GONE );
			mBtnRegister.setEnabled( true );
			mPassEditText.setEnabled( true );
			showServerErrorMsg( "set_password" );
		}
	};
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View mRootView = inflater.inflate( R.layout.setup_choose_password_layout, container, false );
		mPassEditText = (EditText) mRootView.findViewById( R.id.password_field );
		mPassEditText.addTextChangedListener( mPasswordTextWatcher );
		mPassEditText.setOnKeyListener( mPasswordKeyListener );
		mBtnRegister = (Button) mRootView.findViewById( R.id.btn_setup_register );
		mBtnRegister.setOnClickListener( new ConfirmPassClickListener( ) );
		mProgressBar = (ProgressBar) mRootView.findViewById( R.id.setup_progress_bar );
		return mRootView;
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Each time the fragment starts, the keyboard opens on the password field and the page
		// view is logged as forward navigation.
		showKeyboard( mPassEditText );
		sendPageViewEvent( false );
		
	}
	
	@Override
	public void setUserVisibleHint( boolean isVisibleToUser ) {
		super.setUserVisibleHint( isVisibleToUser );
	}
	

	@Override
	public void sendPageViewEvent( boolean goingBack ) {
		TrackingManager.trackPageView( "set_password", null, goingBack );
	}

}
