package com.torritra.ui;

/**
 * The print-subscription task that MagAppZineApp.getPrintSubTask creates and keeps. The app only
 * constructs it; the order data it would gather lives in the app (putPrintSubscriptionInAppData,
 * putPrintSubInfoForValidation) and is sent by sendPrintInAppPurchaseDataToServer and
 * validPrintSubscription.
 */
public class PrintSubscription {

	private final MagAppZineApp mApp;

	public PrintSubscription(MagAppZineApp app) {
		
		mApp = app;
	}
}
