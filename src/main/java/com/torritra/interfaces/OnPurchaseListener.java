package com.torritra.interfaces;

/**
 * Told by MagAppZineApp.setPurchaseStatus that an issue, a subscription or the print subscription
 * was recorded; the screen that starts a purchase hands it in with setOnPurchaseListener.
 */
public interface OnPurchaseListener {

	/** The purchase status of productId was stored. */
	public void onPurchaseComplete(String productId);

	/** The stored purchase of productId came from a restore, after onPurchaseComplete. */
	public void onRestoreComplete(String productId);
}
