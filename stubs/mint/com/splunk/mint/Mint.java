/*
 * Stand-in for Splunk MINT crash reporting, so the app builds and runs without it. Nothing is
 * sent anywhere: starting a session is only recorded in the app log. Only the members the app
 * calls.
 */
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public final class Mint {

	private static final String TAG = "Mint";

	private static boolean networkMonitoring = true;

	private Mint() {
	}

	public static void disableNetworkMonitoring() {
		networkMonitoring = false;
	}

	public static void initAndStartSession(Context context, String apiKey) {
		Log.i(TAG, "session started for " + context.getPackageName() + " (network monitoring "
				+ (networkMonitoring ? "on" : "off") + "; reports stay on this device)");
	}
}
