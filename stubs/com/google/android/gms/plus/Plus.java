/*
 * STAND-IN for Google+ in Google Play services (com.google.android.gms.plus), which is gone from
 * the served packages. The members the sa.* setup screen calls: Plus.API for GoogleApiClient (its
 * client needs Google Play services, like the real one, and reports the Google+ service missing),
 * the plus.login scope, and the signed-in account's name from the device's Google accounts.
 */
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

public final class Plus {

	public interface Accounts {
		String getAccountName(GoogleApiClient client);
	}

	private static final Api.ClientKey<PlusClient> KEY = new Api.ClientKey<PlusClient>();

	public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("Plus.API",
			new Api.AbstractClientBuilder<PlusClient, Api.ApiOptions.NoOptions>() {
				@Override
				public PlusClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
						GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
					return new PlusClient();
				}
			}, KEY);

	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

	public static final Accounts AccountApi = new Accounts() {
		@Override
		public String getAccountName(GoogleApiClient client) {
			// This returns the first Google account on the device even when the client never
			// connected and no one signed in, unlike Google+, which gave the account the user
			// signed in with. An empty account list gives null.
			Account[] accounts = AccountManager.get(client.getContext()).getAccountsByType("com.google");
			return accounts.length > 0 ? accounts[0].name : null;
		}
	};

	static class PlusClient implements Api.Client {
		private boolean mConnected;

		public int getMinApkVersion() { return GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE; }
		public Intent getSignInIntent() { return null; }
		public IBinder getServiceBrokerBinder() { return null; }
		public String getEndpointPackageName() { return "com.google.android.gms"; }
		public String getLastDisconnectMessage() { return null; }
		public Set<Scope> getScopesForConnectionlessNonSignIn() { return Collections.singleton(SCOPE_PLUS_LOGIN); }
		public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
			// Connecting never binds to Google Play services here and always reports
			// SERVICE_MISSING. Because of that, mConnected is never set to true and isConnected
			// always answers false, so no connected-client path ever runs against this stub.
			callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
		}
		public void disconnect() { mConnected = false; }
		public void disconnect(String reason) { mConnected = false; }
		public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {}
		public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {}
		public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {}
		public boolean isConnected() { return mConnected; }
		public boolean isConnecting() { return false; }
		public boolean providesSignIn() { return false; }
		public boolean requiresAccount() { return false; }
		public boolean requiresGooglePlayServices() { return true; }
		public boolean requiresSignIn() { return false; }
		public Feature[] getAvailableFeatures() { return new Feature[0]; }
		public Feature[] getRequiredFeatures() { return new Feature[0]; }
	}
}
