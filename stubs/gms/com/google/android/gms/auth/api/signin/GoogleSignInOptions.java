/*
 * Stand-in for Google Play services sign-in (Auth.GoogleSignInApi with GoogleApiClient), so the
 * app builds and runs without Google Play services. There is no Google account on this machine:
 * the sign-in intent opens SignInHubActivity, which ends at once unsuccessfully, as sign-in does
 * on a phone where it fails. Only the members the app calls.
 */
package com.google.android.gms.auth.api.signin;

/**
 * What a sign-in asks for. Nothing reads it here, since no sign-in can succeed.
 */
public class GoogleSignInOptions {

	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

	public static class Builder {
		public Builder(GoogleSignInOptions options) {
		}

		public Builder requestId() {
			return this;
		}

		public Builder requestEmail() {
			return this;
		}

		public Builder requestIdToken(String serverClientId) {
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions();
		}
	}

	private GoogleSignInOptions() {
	}
}
