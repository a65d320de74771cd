/*
 * Stand-in for Google Play services sign-in (Auth.GoogleSignInApi with GoogleApiClient), so the
 * app builds and runs without Google Play services. There is no Google account on this machine:
 * the sign-in intent opens SignInHubActivity, which ends at once unsuccessfully, as sign-in does
 * on a phone where it fails. Only the members the app calls.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

	public static class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public <O> Builder addApi(Api<O> api, O options) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context);
		}
	}

	private final Context context;

	private GoogleApiClient(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
