/*
 * Stand-in for the Google Play Billing Library (1.x API shape) so the app builds and runs without
 * Google Play. It answers as a store where nothing is bought: setup succeeds, the products asked
 * for come back with plain prices, no purchase is owned, and every billing flow ends with the
 * user cancelling. Only the members the app calls.
 */
package com.android.billingclient.api;

public class SkuDetails {
	private final String sku;
	private final String title;
	private final String description;
	private final String price;

	SkuDetails(String sku, String title, String description, String price) {
		this.sku = sku;
		this.title = title;
		this.description = description;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}
}
