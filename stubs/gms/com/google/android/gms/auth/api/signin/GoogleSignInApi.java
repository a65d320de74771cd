/*
 * Stand-in for Google Play services sign-in (Auth.GoogleSignInApi with GoogleApiClient), so the
 * app builds and runs without Google Play services. There is no Google account on this machine:
 * the sign-in intent opens SignInHubActivity, which ends at once unsuccessfully, as sign-in does
 * on a phone where it fails. Only the members the app calls.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

	public GoogleSignInApi() {
	}

	/** Opens SignInHubActivity, which returns RESULT_CANCELED without data. */
	public Intent getSignInIntent(GoogleApiClient client) {
		return new Intent(client.getContext(), SignInHubActivity.class);
	}

	/** Always unsuccessful: there is no account to sign in with. */
	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		return new GoogleSignInResult(null);
	}
}
