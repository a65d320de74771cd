package com.welvoto.framework;

/**
 * Events the framework reports to the game (registered with FrameWork.setListener).
 */
public interface FrameWorkEventsListener {

	/** FrameWork.notifyListener(0): the device cannot take the texture sizes the game uses. */
	void unsupportedTextureSize();

	/** FrameWork.notifyListener(1): the platform asks the game to quit. */
	void externalExitEvent();

	/** Answer to FrameWork.requestNativePaymentBundles; empty when the store gives none. */
	void onNativePaymentsBundlesIncome(NativePaymentBundle[] bundles);

	/** Answer to FrameWork.getNativeAuthData; both null when the platform has no signed-in account. */
	void onNativeAuthData(String accountIdWithPlatformScheme, String tokenWithPlatformScheme);
}
