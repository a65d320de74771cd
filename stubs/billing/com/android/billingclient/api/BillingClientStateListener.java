/*
 * Stand-in for the Google Play Billing Library (1.x API shape) so the app builds and runs without
 * Google Play. It answers as a store where nothing is bought: setup succeeds, the products asked
 * for come back with plain prices, no purchase is owned, and every billing flow ends with the
 * user cancelling. Only the members the app calls.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(int responseCode);

	void onBillingServiceDisconnected();
}
