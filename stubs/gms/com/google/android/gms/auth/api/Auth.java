/*
 * Stand-in for Google Play services sign-in (Auth.GoogleSignInApi with GoogleApiClient), so the
 * app builds and runs without Google Play services. There is no Google account on this machine:
 * the sign-in intent opens SignInHubActivity, which ends at once unsuccessfully, as sign-in does
 * on a phone where it fails. Only the members the app calls.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public final class Auth {
	public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<GoogleSignInOptions>();

	public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

	private Auth() {
	}
}
