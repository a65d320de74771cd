/*
 * Stand-in for Google Play services Instant Apps, so the app builds and runs without Google Play
 * services. The app here is always installed, never an instant app. Only the members the app calls.
 */
package com.google.android.gms.instantapps;

import android.content.Context;

public final class InstantApps {

	private InstantApps() {
	}

	public static PackageManagerCompat getPackageManagerCompat(Context context) {
		return new PackageManagerCompat();
	}
}
