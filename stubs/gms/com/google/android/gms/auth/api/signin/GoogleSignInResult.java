/*
 * Stand-in for Google Play services sign-in (Auth.GoogleSignInApi with GoogleApiClient), so the
 * app builds and runs without Google Play services. There is no Google account on this machine:
 * the sign-in intent opens SignInHubActivity, which ends at once unsuccessfully, as sign-in does
 * on a phone where it fails. Only the members the app calls.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
	private final GoogleSignInAccount account;

	GoogleSignInResult(GoogleSignInAccount account) {
		this.account = account;
	}

	public boolean isSuccess() {
		return account != null;
	}

	/** null unless isSuccess(). */
	public GoogleSignInAccount getSignInAccount() {
		return account;
	}
}
