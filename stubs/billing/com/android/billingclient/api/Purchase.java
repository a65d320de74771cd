/*
 * Stand-in for the Google Play Billing Library (1.x API shape) so the app builds and runs without
 * Google Play. It answers as a store where nothing is bought: setup succeeds, the products asked
 * for come back with plain prices, no purchase is owned, and every billing flow ends with the
 * user cancelling. Only the members the app calls.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * A purchase as the store reports it. This stand-in never makes one. The constructor is
 * package-private, so only a test placed in this package can make one (and hand it to a
 * PurchasesUpdatedListener itself).
 */
public class Purchase {

	public static class PurchasesResult {
		private final int responseCode;
		private final List<Purchase> purchasesList;

		PurchasesResult(int responseCode, List<Purchase> purchasesList) {
			this.responseCode = responseCode;
			this.purchasesList = purchasesList;
		}

		public int getResponseCode() {
			return responseCode;
		}

		public List<Purchase> getPurchasesList() {
			return purchasesList;
		}
	}

	private final String originalJson;
	private final String signature;
	private final String purchaseToken;

	Purchase(String originalJson, String signature, String purchaseToken) {
		this.originalJson = originalJson;
		this.signature = signature;
		this.purchaseToken = purchaseToken;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
