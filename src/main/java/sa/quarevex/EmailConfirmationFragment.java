/*
 * Shows the address a confirmation mail was sent to and offers two actions: going back to edit the
 * address, or asking the server to resend the mail. The address comes from the "email" argument
 * set by newInstance. A resend calls User.signup again with that address. Server errors show as a
 * toast, a non-empty reply opens a dialog whose Get Help button composes a support mail, and
 * failures show the generic server error.
 */
package sa.quarevex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellazo.webwrapper.R;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import sa.obtedex.IDataResponseEventListener;
import sa.galralio.User;
import sa.welrolor.TrackingManager;
import sa.calnovan.SAHttpClient;

public class EmailConfirmationFragment extends CoreFragment {

	private static final String TAG = EmailConfirmationFragment.class.getSimpleName();
	
	private TextView mEditMailLinkText;
	private TextView mResendEmailLinkText;
	private TextView mUserMailText;
	
	String mUserMail;
	
	public EmailConfirmationFragment() {
		super();
	}
	
	/**
	 * Preferred way to create the fragment, since onCreate reads the address from the "email"
	 * argument.
	 */
	public static EmailConfirmationFragment newInstance( String userMail ) {
		EmailConfirmationFragment emailConfirmationFragment = new EmailConfirmationFragment();
		Bundle args = new Bundle();
		args.putString( "email", userMail );
		emailConfirmationFragment.setArguments( args ) ;
		return emailConfirmationFragment;
		
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// Arguments set by onInflate are an empty bundle, which yields an empty address; a bundle
		// holding other keys but no "email" yields null.
		mUserMail = getArguments().isEmpty() ? "" : getArguments().getString( "email" );
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View mRootView = inflater.inflate( R.layout.setup_email_confirmation_layout, container, false );
		mEditMailLinkText = (TextView) mRootView.findViewById( R.id.edit_mail_link );
		mEditMailLinkText.setOnClickListener( new EditMailClickListener( ) );
		
		mResendEmailLinkText = (TextView) mRootView.findViewById( R.id.resend_email_link );
		mResendEmailLinkText.setOnClickListener( new ResendEmailClickListener( ) );
		
		mUserMailText = (TextView) mRootView.findViewById( R.id.user_email );
		mUserMailText.setText( mUserMail );
		
		return mRootView;
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		
	}
	
	@Override
	public void setUserVisibleHint( boolean isVisibleToUser ) {
		super.setUserVisibleHint( isVisibleToUser );
	}
	
	@Override
	public void sendPageViewEvent( boolean goingBack ) {
		TrackingManager.trackPageView( "email_confirmation", null, goingBack );
	}
	
	private class EditMailClickListener implements View.OnClickListener {

		@Override
		public void onClick( View v ) {
			// return to the Edit mail
			if(getFragmentManager().getBackStackEntryCount() > 0) {
				getFragmentManager().popBackStack();
			}
			TrackingManager.trackEvent( "email_confirmation", "edit_email_clicked" );
		}

	}
	
	private class ResendEmailClickListener implements View.OnClickListener {

		@Override
		public void onClick( View v ) {
			hideKeyboard();
			// This class does not override showProgressBar, so CoreFragment's empty hook runs
			// here.
			showProgressBar( true );
			// Repeats User.signup with the stored address, passing null and two false flags;
			// mResendEMailListener handles the reply.
			User.getInstance( ).signup( EmailConfirmationFragment.this.getActivity( ), mUserMail, null, false, false, mResendEMailListener );
			TrackingManager.trackEvent( "email_confirmation", "resend_email_clicked" );
		}

	}

	private IDataResponseEventListener mResendEMailListener = new IDataResponseEventListener( ) {

		@Override
		public void onResponse( ArrayList<?> values) {
			showProgressBar( false );
			// A ServerErrorList is shown as one toast with its entries joined by ", "; an empty
			// ordinary list counts as a failure.
			if( values instanceof User.ServerErrorList ) {
				showErrorMsg( StringUtils.join( values, ", " ), "email_confirmation", "error", true );
			} else {
				if ( values.size() == 0) {
					onError();
				} else {
					showProgressBar( false );
					// The reply can arrive after the fragment is detached, and without an activity
					// there is nothing to show the dialog on.
					if ( getActivity( ) == null ) {
						return;
					}
					new AlertDialog.Builder(getActivity( ))
					.setTitle( R.string.setup_resend_email_pop_up_title )
					.setMessage( R.string.setup_resend_email_pop_up_message )
					.setPositiveButton( "OK" , new DialogInterface.OnClickListener() {
						// OK only dismisses the dialog.
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setNegativeButton("Get Help" , new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick( final DialogInterface dialog, final int which ) {
							// Builds an ACTION_SEND mail to the help address, with the
							// confirmation subject and the HTTP client's user agent in the body,
							// and lets the user choose the mail app.
							Intent email = new Intent(Intent.ACTION_SEND);
							email.putExtra( Intent.EXTRA_EMAIL, new String[]{ getString( R.string.get_help_email_to )});
							email.putExtra(Intent.EXTRA_SUBJECT, getString( R.string.email_confirm_subject ));
							email.putExtra(Intent.EXTRA_TEXT, "\n----------\n" + "App Info: " + SAHttpClient.getUserAgent());
							email.setType("message/rfc822");
							
							getActivity().startActivity(Intent.createChooser(email, getString(R.string.email_support)));
						}
					})	
					.show();
				}
			}
		}

		@Override
		public void onError( ) {
			showServerErrorMsg( "email_confirmation" );
		}
		
	};
}
