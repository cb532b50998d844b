/*
 * Runs the signup and setup flow: it picks which setup step fragment to show from the state of the
 * User singleton, accepts deep links that carry a sync token, and signs the user in with Google+.
 * The path runs from onCreate, which parses the launch intent and shows the first missing step, to
 * onStart, which connects the shared static GoogleApiClient for users who are not yet set up. When
 * the client connects, the GetAuthToken task fetches a one-time server code and hands it to
 * User.sync, whose reply goes to mSendCodeTokenToServer. Connection failures pass through
 * onConnectionFailed to a Play services dialog or a sign-in resolution, and results come back in
 * onActivityResult. The flags mIntentInProgress, mSignInClicked and the static showErrorMessage
 * coordinate these callbacks.
 */
package sa.alrevo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.wellazo.webwrapper.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import sa.obtedex.IDataResponseEventListener;
import sa.galralio.User;
import sa.quarevex.CreatePassFragment;
import sa.quarevex.CreatePortfolioFragment;
import sa.quarevex.EnterMailFragment;
import sa.quarevex.SplashFragment;
import sa.welrolor.TrackingManager;
import sa.calnovan.AnalyticsHelper;
import sa.calnovan.ConnectionChangeReceiver;
import sa.calnovan.TextUtils;

public class SetupCoreActivity extends FragmentActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	public static String TAG = SetupCoreActivity.class.getSimpleName();
	/**
	 * Values for mSignInProgress; the only value assigned here is STATE_DEFAULT, by the dialogs in
	 * onCreateDialog, and the value survives recreation through onSaveInstanceState.
	 */
	private static final int STATE_DEFAULT = 0;
	private static final int STATE_SIGN_IN = 1;
	private static final int STATE_IN_PROGRESS = 2;

	/**
	 * Request code for startResolutionForResult; onActivityResult matches it as the literal 0.
	 */
	private static final int RC_SIGN_IN = 0;

	/**
	 * Dialog id that onCreateDialog turns into the Play services error dialog.
	 */
	private static final int DIALOG_PLAY_SERVICES_ERROR = 0;
	// Google client to communicate with Google
	public static GoogleApiClient mGoogleApiClient = null;

	/**
	 * True while a resolution, a Play services error dialog or a consent screen is pending; while
	 * set, onStart and onStop leave the client alone, onConnected starts no token fetch and
	 * onConnectionFailed ignores failures.
	 */
	private boolean mIntentInProgress;

	/**
	 * Set only by the sign-in button; onConnectionFailed tries to resolve errors only while this
	 * is true, and a cancelled or failed result clears it.
	 */
	private boolean mSignInClicked;

	/**
	 * Most recent connection failure, kept so resolveSignInError can start its resolution.
	 */
	private ConnectionResult mConnectionResult;

	/**
	 * Status code that onCreateDialog tests and passes to the Play services error dialog.
	 */
	private int mSignInError;

	private static final String SAVED_PROGRESS = "sign_in_progress";

	private int mSignInProgress;

	private PendingIntent mSignInIntent;
	
	/**
	 * True when the activity was opened by a matching sync link; this stops onStart and onStop
	 * from connecting or disconnecting the Google client.
	 */
	public boolean isRunningByIntent = false;

/**
 * Result of the last checkConnection call; the offline dialog also sets it to false.
 */
private boolean isConnected = true;

	/**
	 * Request code for the consent screen started from UserRecoverableAuthException, and also the
	 * request code of the Play services error dialog in resolveGooglePlayServicesError.
	 */
	private static final int AUTH_CODE_REQUEST_CODE = 1;

	private View mContentContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_containter);

		// The intent is parsed before any fragment is shown, because a sync link for an already
		// synced user finishes the activity inside processIntent.
		isRunningByIntent = processIntent(getIntent());

		// On recreation the fragment manager restores the fragments already shown, so only the
		// saved sign-in progress is read back.
		if (savedInstanceState == null) {
			showCurrentStep();
		} else {
			mSignInProgress = savedInstanceState.getInt(SAVED_PROGRESS,
					STATE_DEFAULT);
		}
		// A new client is built on every creation and replaces the static reference; it is
		// connected later, in onStart or on the button click, not here.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();

		// No transition animation
		overridePendingTransition(0, 0);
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

	/**
	 * The first missing step wins, in order: sync, password, portfolio. For example, a synced user
	 * with a password but no portfolio gets CreatePortfolioFragment. If all three are present, the
	 * current content stays as it is.
	 */
	public void showCurrentStep() {

		hideKeyboard();
		// if user have not passed signup or if portfolio is not ready
		if (!User.getInstance().isSyncUser()) {
			
			setFragmentAsRoot(new EnterMailFragment());
		
		} else if (!User.getInstance().hasPassword()) {
			
			setFragmentAsRoot(new CreatePassFragment());
		
		} else if (!User.getInstance().hasPortfolio()) {
		
			setFragmentAsRoot(new CreatePortfolioFragment());
		}


	}

	/**
	 * add the fragment and pop the back stack
	 * 
	 * @param fragment
	 */
	public void setFragmentAsRoot(Fragment fragment) {

		// Popping the whole back stack inclusively makes the new fragment the root, so Back leaves
		// the activity instead of returning to an earlier step.
		getSupportFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);

		// The fragment is tagged with its simple class name; disableSpinner depends on this tag to
		// find EnterMailFragment.
		getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.enter_from_right,
						R.anim.exit_from_left)
				.replace(R.id.setup_content, fragment,
						fragment.getClass().getSimpleName()).commit();
	}

	/**
	 * replace the fragment and add to the back stack
	 * 
	 * @param fragment
	 */
	public void replaceFragment(Fragment fragment) {
		// The four animations are enter and exit for the forward move, then the pair used when
		// Back pops this entry. The back stack name is Class.toString(), which differs from the
		// simple-name tag.
		getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.enter_from_right,
						R.anim.exit_from_left, R.anim.enter_from_left,
						R.anim.exit_from_right)
				.replace(R.id.setup_content, fragment,
						fragment.getClass().getSimpleName())
				.addToBackStack(fragment.getClass().toString()).commit();
	}

	/**
	 * add the fragment like 'replace fragment' and add to the back stack
	 * 
	 * @param fragment
	 */
	public void addFragment(Fragment fragment) {
		// Unlike replaceFragment, the earlier fragment stays in the container underneath the new
		// one until Back pops it.
		getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.enter_from_right,
						R.anim.exit_from_left, R.anim.enter_from_left,
						R.anim.exit_from_right)
				.add(R.id.setup_content, fragment,
						fragment.getClass().getSimpleName())
				.addToBackStack(fragment.getClass().toString()).commit();

	}

	/**
	 * Hides the logo area, adds SplashFragment on top of the current content, then blocks the
	 * calling thread for one second; the commit itself runs asynchronously.
	 */
	public void showSplashScreen() {
		try {
			findViewById(R.id.logo_container).setVisibility(View.GONE);
			Fragment fragment = new SplashFragment();
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.setup_content, fragment,
							fragment.getClass().getSimpleName()).commit();
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means the activity shows no options menu.
		return false;
	}

	/**
	 * Hide the keybored
	 */
	public void hideKeyboard() {
		TextUtils.hideKeyboard(this);
	}

	/**
	 * show the keyboard
	 */
	public void showKeyboard() {
		TextUtils.showKeyboard(this);
	}

	/**
	 * show the keyboard and set the focus to specific view
	 */
	public void showKeyboard(View view) {
		TextUtils.showKeyboard(this, view);
	}

	@Override
	protected void onNewIntent(Intent intent) 
	{

		Log.i(TAG, "SetupCoreActivity - onNewIntent()");
		
		isRunningByIntent = processIntent(intent);

	}

	/**
	 * Returns true only when the data URI matches the sync pattern; a null scheme or a
	 * non-matching URI leaves the activity in normal mode.
	 */
	private boolean processIntent(Intent intent)
	{
		boolean isRunningByIntent = false;
		String scheme = intent.getScheme();
		if (scheme != null)
		{
			/*
			 * syncing account from the web
			 */
			String params = intent.getData().toString();
			Log.d(TAG, scheme);
			
			Pattern mcPattern = Pattern.compile("sa://(?:sync/(.*))|http://(?:m\\.)?appsite.example/(?:mobile_sync/([^&#]+))");			
			Matcher mcMatcher = mcPattern.matcher(params);
			if(mcMatcher.find())
			{
				String syncToken = null;
				// The assignment chain takes whichever alternative matched; the unmatched group is
				// null.
				if  ((syncToken = mcMatcher.group(1)) != null
				|| (syncToken = mcMatcher.group(2)) != null)
				{
					// check if the user has an account
					if (User.getInstance().isSyncUser()) {

						TrackingManager.trackEvent("sync_link",
								"already_synced");

						if (!CoreActivity.isRunning)
						{
							startActivity(new Intent(this, AppCoreActivity.class));
						}

						finish();

						return isRunningByIntent;
					}

					// The sync runs with a callback. An error list is joined with ", " into one
					// centred long toast; success routes to the main activity through a dialog, or
					// to portfolio creation.
					User.getInstance().sync(this, syncToken,
							new IDataResponseEventListener() {

								@Override
								public void onResponse(ArrayList<?> response) {

									if (response instanceof User.ServerErrorList) {
										String message = StringUtils.join(
												response, ", ");
										Toast toast = Toast.makeText(
												SetupCoreActivity.this,
												message, Toast.LENGTH_LONG);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
										TrackingManager.trackEvent(
												"sync_link", "sync_error",
												"msg", message);

									} else {
										TrackingManager.trackEvent(
												"sync_link", "sync_success");
										TrackingManager.setRefferURL("sync_link");

										// check if we have a portfolio
										if (User.getInstance().hasPortfolio()) {

											// The dialog appears only when the synced account
											// already has a portfolio; its OK button finishes this
											// activity and opens AppCoreActivity.
											AlertDialog alert = new AlertDialog.Builder(
													SetupCoreActivity.this)
													.setTitle(
															"Successfully Synced!")
													.setMessage(
															"Your web & mobile accounts are now connected!")
													.setNeutralButton(
															"OK",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	finish();
																	startActivity(new Intent(
																			SetupCoreActivity.this,
																			AppCoreActivity.class));
																}
															}).create();
											alert.show();
										} else {
											setFragmentAsRoot(new CreatePortfolioFragment());
										}
									}

								}

								@Override
								public void onError() {
									Toast.makeText(SetupCoreActivity.this,
											R.string.server_error,
											Toast.LENGTH_SHORT).show();
									TrackingManager.trackEvent("sync_link",
											"server_error");
								}
							});
				}
				// Set whenever the URI matched, including the case where the sync request is still
				// running.
				isRunningByIntent = true;
				TrackingManager.trackEvent("global_event", "launched_from_browser");				
			}
		}
		return isRunningByIntent;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The registration check limits teardown to a client with this activity's callbacks;
		// afterwards the static field is cleared.
		if (mGoogleApiClient != null
				&& mGoogleApiClient.isConnectionCallbacksRegistered(this)) {
			mGoogleApiClient.unregisterConnectionCallbacks(this);
			mGoogleApiClient.unregisterConnectionFailedListener(this);
			mGoogleApiClient.disconnect();
			mGoogleApiClient = null;
		}
	}

	public void showProgressBar(boolean b) {
	}

	@Override
	public void onStart() {
		super.onStart();
		// The client connects only for a user who is neither synced nor has a portfolio, was not
		// opened by a link and has no resolution pending.
		if (!mIntentInProgress
				&& mGoogleApiClient != null
				&& ! isRunningByIntent
				&& !User.getInstance().isSyncUser()
				&& !User.getInstance().hasPortfolio()) {
			mGoogleApiClient.connect();
		}
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		// This mirrors onStart. If the user became synced in between, the condition fails here and
		// the client stays connected until onDestroy.
		if (!mIntentInProgress
				&& mGoogleApiClient != null
				&& ! isRunningByIntent
				&& !User.getInstance().isSyncUser()
				&& !User.getInstance().hasPortfolio()) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored so that onCreate can restore it after recreation.
		outState.putInt(SAVED_PROGRESS, mSignInProgress);
	}

	/**
	 * Set by GetAuthToken when fetching the code fails, and cleared when a new fetch starts or
	 * when the button shows the stored error.
	 */
	static boolean showErrorMessage = false;

	/**
	 * call when click google plus button
	 */
	public void onSignInButtonClicked() {

		// Marking the click lets onConnectionFailed resolve errors. When the client is not
		// connected, connect() leads to onConnected or onConnectionFailed; when it is connected, a
		// pending error is shown, otherwise the code is fetched at once.
		mSignInClicked = true;

		// Cleared so that a stale pending flag cannot stop onConnected from fetching the code
		// after this click.
		mIntentInProgress = false;

		TrackingManager.trackEvent("roadblock/step_1","clicked_google_plus");
		if (!mGoogleApiClient.isConnected()) {
			mGoogleApiClient.connect();
		}

		else if (showErrorMessage) {

			Toast.makeText(this, getString(R.string.google_servers_error),
					Toast.LENGTH_LONG).show();

			disableSpinner();

			showErrorMessage = false;
		}

		else if (mGoogleApiClient.isConnected()) {
			new GetAuthToken().execute("");
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		
		Log.d(TAG, "onConnected");
		// When offline, checkConnection shows the no-connection dialog and no fetch starts.
		if (!mIntentInProgress && checkConnection()) {
			new GetAuthToken().execute("");
		}
	}

	/**
	 * Uses ConnectionChangeReceiver.isOnline and stores the answer in isConnected, showing the
	 * offline dialog when the answer is false.
	 */
	public boolean checkConnection() {
		if (!ConnectionChangeReceiver.isOnline()) {
			isConnected = false;
			noConnectionDialog();

		} else {
			isConnected = true;
		}

		return isConnected;
}

	/**
	 * Treats the device as offline only when there is no active NetworkInfo; the dialog appears
	 * only if ifShowMassage is true.
	 */
	public boolean checkConnectionOnClick(Boolean ifShowMassage) {
		boolean isConnected = true;
		// check if connected
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			isConnected = false;
			if (ifShowMassage)
				noConnectionDialog();
		}
		return isConnected;
	}

	/**
	 * The OK button stops the email screen's spinner and marks the activity offline.
	 */
	private void noConnectionDialog() {
		AlertDialog alert = new AlertDialog.Builder(SetupCoreActivity.this)
				.setMessage(getString(R.string.internet_required_message))
				.setNeutralButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								disableSpinner();
								isConnected =false;

							}
						}).create();
		alert.show();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d(TAG, "onConnectionFailed");
		// While an intent is pending, failures are ignored so that a second resolution is not
		// started.
		if (!mIntentInProgress) {
			// Store the ConnectionResult so that we can use it later when the
			// user clicks
			// 'sign-in'.
			mConnectionResult = result;

			if (mSignInClicked) {
				// The user has already clicked 'sign-in' so we attempt to
				// resolve all
				// errors until the user is signed in, or they cancel.
				boolean isHandleByGoogle = resolveGooglePlayServicesError(GooglePlayServicesUtil
						.isGooglePlayServicesAvailable(this));
				if (!isHandleByGoogle) {
					resolveSignInError();
				}
			}
		}
	}

	/**
	 * Shows the Google Play services error dialog for missing, outdated or
	 * disabled services.
	 * 
	 * @param connectionStatusCode
	 * @return true if the error dialog was shown
	 */
	private boolean resolveGooglePlayServicesError(int connectionStatusCode) {
		boolean isHandleByGooglePlayServices = false;
		// SUCCESS is only logged and returns false, so onConnectionFailed goes on to
		// resolveSignInError.
		if (connectionStatusCode == ConnectionResult.SUCCESS) {
			Log.v(TAG, connectionStatusCode + "");
		} else if (connectionStatusCode == ConnectionResult.SERVICE_MISSING
				|| connectionStatusCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| connectionStatusCode == ConnectionResult.SERVICE_DISABLED) {
			disableSpinner();
			// The dialog uses request code 1, so its result arrives in the AUTH_CODE_REQUEST_CODE
			// branch of onActivityResult.
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
					connectionStatusCode, this, 1);
			dialog.show();
			// Marked as pending so that onStart, onConnected and later failures leave the flow
			// alone until a result returns.
			mIntentInProgress = true;
			isHandleByGooglePlayServices = true;
		}
		return isHandleByGooglePlayServices;

	}

	/* A helper method to resolve the current ConnectionResult error. */
	private void resolveSignInError() {
		Log.d(TAG, "resolveSignInError()");
		// Without a resolution nothing happens and both flags keep their values.
		if (mConnectionResult.hasResolution()) {
			try {
				mIntentInProgress = true;
				mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				// The intent was canceled before it was sent. Return to the
				// default
				// state and attempt to connect to get an updated
				// ConnectionResult.
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		Log.d(TAG, "onActivityResult");
		Log.d(TAG, "onActivityResult  requestCode " + requestCode
				+ " responseCode " + responseCode);
		// A cancelled result is checked before the request code, so any cancel stops the spinner,
		// clears both flags and disconnects.
		if (responseCode == RESULT_CANCELED) {
			disableSpinner();
			// user cancel
			mIntentInProgress = false;
			mSignInClicked = false;
			if (mGoogleApiClient.isConnected()) {
				mGoogleApiClient.disconnect();
			}

		}

		else if (requestCode == 0) {

			// For the sign-in resolution, any result other than OK ends the click, so later
			// failures are not resolved automatically.
			if (responseCode != RESULT_OK) {
				mSignInClicked = false;
			}

			if (responseCode == RESULT_OK) {
				if (intent != null && mGoogleApiClient.isConnected() && checkConnection()) {
					// use a separate thread to prevent UI hanging
					new GetAuthToken().execute("");
				}
			}
			// Clearing the flag and reconnecting lets a fresh onConnected or onConnectionFailed
			// follow the resolution.
			mIntentInProgress = false;
			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
		} else if (requestCode == AUTH_CODE_REQUEST_CODE) {

			// Challenging the user to authorize your app to access Google data
			// on their
			// behalf using OAuth 2.0.

			if (responseCode == RESULT_OK) {
				// With result data the code is fetched again; without data the flow falls back to
				// reconnecting.
				if (intent != null) {
					new GetAuthToken().execute("");
				} else {
					mIntentInProgress = false;
					mGoogleApiClient.connect();

				}
			}
		}

	}

	/**
	 * Posted to the UI thread because callers include background and network callbacks; nothing
	 * happens when EnterMailFragment is not in the container.
	 */
	public void disableSpinner() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Fragment fragment = getSupportFragmentManager()
						.findFragmentByTag(
								EnterMailFragment.class.getSimpleName()
										.toString());
				if (fragment instanceof EnterMailFragment)
					((EnterMailFragment) fragment).disableSpinner();

			}
		});

	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects immediately, whatever the cause.
		mGoogleApiClient.connect();
	}

	/**
	 * Get a authentication token if one is not available. If the error is not
	 * recoverable then it displays the error message on parent activity.
	 */
	private class GetAuthToken extends AsyncTask<String, Void, String> {
		/**
		 * Runs off the UI thread because GoogleAuthUtil.getToken blocks on the network. It turns
		 * the signed-in account into a one-time server code and sends it to the server through
		 * User.sync.
		 */
		@Override
		protected String doInBackground(String... params) {
			Log.d(TAG, "GetAuthToken");
			String code = null;

			// Reset at the start so that an earlier failure does not reach onPostExecute.
			showErrorMessage = false; 
					
			String SERVER_CLIENT_ID ;
			// The server client id is chosen by whether the configured base URL contains
			// "staging.".
			if (getString(R.string.base_url).contains("staging.")) {
				SERVER_CLIENT_ID = "<STAGING_SERVER_CLIENT_ID>.apps.googleusercontent.com";
			} else {
				SERVER_CLIENT_ID ="<SERVER_CLIENT_ID>.apps.googleusercontent.com";

			}

			String scopesString = "https://www.googleapis.com/auth/plus.login";
			// The oauth2:server form asks GoogleAuthUtil for a one-time code for the server's
			// client id with the plus.login scope, not an access token.
			String scope = String.format("oauth2:server:client_id:%s:api_scope:%s",
					SERVER_CLIENT_ID, scopesString );

			try {
				// fetch the signed-in account name from the API client
				String accountName =  Plus.AccountApi.getAccountName(mGoogleApiClient);
				code = GoogleAuthUtil.getToken( SetupCoreActivity.this, 
						accountName,scope);
				Log.e("getAccessToken()", "THE CODE received");

				// Clearing the cached value right away makes the next getToken call return a fresh
				// code.
				GoogleAuthUtil.clearToken(SetupCoreActivity.this, 
						code);
				
				// The reply to this sync goes to mSendCodeTokenToServer, which routes the user
				// onward.
				User.getInstance().sync(SetupCoreActivity.this, null,
						null, mSendCodeTokenToServer, false,code);


			} catch (IOException transientEx) {

				Log.e("getAccessToken()",
						"[ERROR] IOException: " + transientEx);
				// network or server error
				
				showErrorMessage = true;
				code = null;

			} catch (UserRecoverableAuthException e) {
				Log.e("getAccessToken()",
						"[ERROR] UserRecoverableAuthException: " + e);
				// The user must grant consent; the result comes back
				// in onActivityResult.
				startActivityForResult(e.getIntent(), AUTH_CODE_REQUEST_CODE);
				// Marked as pending so that onConnected starts no second fetch before the consent
				// result returns with AUTH_CODE_REQUEST_CODE.
				mIntentInProgress = true;
				code = null;
			} catch (GoogleAuthException authEx) {
				Log.e("getAccessToken()",
						"[ERROR] GoogleAuthException: " + authEx);
			
				showErrorMessage = true;
				code = null;
			} catch (Exception e) {
				Log.e("getAccessToken()",
						"[ERROR] Exception: " + e);
				// Any other exception also triggers the error toast, but code keeps whatever value
				// it had.
				showErrorMessage = true;
			}
			
			return code;
		}

		@Override
		protected void onPostExecute(String token) {
			// onPostExecute reads only the flag; the returned code is not used here.
			if (showErrorMessage) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						disableSpinner();
						Toast.makeText(SetupCoreActivity.this,
								getString(R.string.google_servers_error),
								Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Called through the activity's showDialog mechanism. A recoverable status gets the Play
		// services dialog, and anything else gets a close dialog; cancelling the first or pressing
		// Close on the second resets mSignInProgress to STATE_DEFAULT.
		Dialog retVal = null;
		switch (id) {
		case DIALOG_PLAY_SERVICES_ERROR:
			if (GooglePlayServicesUtil.isUserRecoverableError(mSignInError)) {
				retVal = GooglePlayServicesUtil.getErrorDialog(mSignInError,
						this, RC_SIGN_IN,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								Log.e(TAG,
										"Google Play services resolution cancelled");
								mSignInProgress = STATE_DEFAULT;
							}

						});
			} else {
				retVal = new AlertDialog.Builder(this)
						.setMessage(
								"Google Play services is not available.  This application will close.")
						.setPositiveButton("Close",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Log.e(TAG,
												"Google Play services error could not be "
														+ "resolved: "
														+ mSignInError);
										mSignInProgress = STATE_DEFAULT;
									}
								}).create();
			}
			break;

		default:
			retVal = super.onCreateDialog(id);
		}
		return retVal;
	}

	/**
	 * Receives the server's reply to the Google+ code. An error list goes to onError, a non-null
	 * list only records whether the account already existed, and a null response counts as success
	 * and moves the user on.
	 */
	private IDataResponseEventListener mSendCodeTokenToServer = new IDataResponseEventListener() {

		@Override
		public void onResponse(ArrayList<?> response) {
			disableSpinner();
			if (response instanceof User.ServerErrorList) {
				onError();

			} else {

				Log.d(TAG, "mSendCodeTokenToServer");
				if (response != null) {
				// The first element is read as a JSONObject, so the list must hold at least one
				// element.
				final JSONObject data = (JSONObject) response.get(0);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (data.has("already_exist")) {
													  
							TrackingManager.trackEvent(
									"roadblock/step_1", ":sync_google_plus_success");
						}
						
					}
				});
				
				 
			} else {

				 hideKeyboard();
				 
				 runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							TrackingManager.trackEvent(
									"roadblock/step_1", "sync_google_plus_success");							
						}
					});
				 				 																	
					// if portfolio-->finish
					if (User.getInstance().hasPortfolio()) {
						startActivity(new Intent(SetupCoreActivity.this,
								AppCoreActivity.class));
						finish();
					} 
					// if there is no portfolio-->create portfolio
					else {
						setFragmentAsRoot(new CreatePortfolioFragment());
					}
				 
								
			}
			}

		}

		@Override
		public void onError() {
			// Shows a generic server error and stops the email screen's spinner so the user can
			// try again.
			Toast.makeText(SetupCoreActivity.this, R.string.server_error,
					Toast.LENGTH_SHORT).show();
			disableSpinner();
			android.util.Log.d("Error", "google + error");
		}
	};

}
