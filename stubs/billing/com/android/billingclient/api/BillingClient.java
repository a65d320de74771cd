/*
 * Stand-in for the Google Play Billing Library (1.x API shape) so the app builds and runs without
 * Google Play. It answers as a store where nothing is bought: setup succeeds, the products asked
 * for come back with plain prices, no purchase is owned, and every billing flow ends with the
 * user cancelling. Only the members the app calls.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

	/** Response codes. */
	public static class BillingResponse {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
	}

	public static class SkuType {
		public static final String INAPP = "inapp";
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		Builder() {
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	private final PurchasesUpdatedListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public void startConnection(final BillingClientStateListener stateListener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				stateListener.onBillingSetupFinished(BillingResponse.OK);
			}
		});
	}

	/** Nothing is ever owned. */
	public Purchase.PurchasesResult queryPurchases(String skuType) {
		Log.i("Billing", "queryPurchases: none owned");
		return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<Purchase>());
	}

	/** Every SKU asked for, titled by its id, with a plain price. */
	public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
		final List<SkuDetails> details = new ArrayList<SkuDetails>();
		for (String sku : params.getSkusList()) {
			details.add(new SkuDetails(sku, sku, sku, "1.00"));
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				responseListener.onSkuDetailsResponse(BillingResponse.OK, details);
			}
		});
	}

	/** The user cancels: the listener hears USER_CANCELED and no purchases. */
	public int launchBillingFlow(Activity activity, BillingFlowParams params) {
		Log.i("Billing", "billing flow: the user cancels");
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
			}
		});
		return BillingResponse.OK;
	}

	public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				consumeListener.onConsumeResponse(BillingResponse.OK, purchaseToken);
			}
		});
	}
}
