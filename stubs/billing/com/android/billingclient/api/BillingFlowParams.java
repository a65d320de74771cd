/*
 * Stand-in for the Google Play Billing Library (1.x API shape) so the app builds and runs without
 * Google Play. It answers as a store where nothing is bought: setup succeeds, the products asked
 * for come back with plain prices, no purchase is owned, and every billing flow ends with the
 * user cancelling. Only the members the app calls.
 */
package com.android.billingclient.api;

public class BillingFlowParams {

	public static class Builder {
		Builder() {
		}

		public Builder setSku(String sku) {
			return this;
		}

		public Builder setType(String type) {
			return this;
		}

		public Builder setAccountId(String accountId) {
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams();
		}
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	private BillingFlowParams() {
	}
}
