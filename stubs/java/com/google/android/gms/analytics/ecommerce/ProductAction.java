package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for play-services-analytics' ecommerce ProductAction, which is not served to this
 * build: the action ("&pa") and the transaction fields GoogleAnalyticWrapper sets, handed to
 * HitBuilders as hit parameters.
 */
public class ProductAction {
	public static final String ACTION_PURCHASE = "purchase";

	private final Map<String, String> mParams = new HashMap<String, String>();

	public ProductAction(String action) {
		mParams.put("&pa", action);
	}

	private ProductAction put(String name, String value) {
		if (value == null) {
			mParams.remove(name);
		} else {
			mParams.put(name, value);
		}
		return this;
	}

	public ProductAction setTransactionRevenue(double revenue) {
		return put("&tr", Double.toString(revenue));
	}

	public ProductAction setTransactionId(String transactionId) {
		return put("&ti", transactionId);
	}

	public ProductAction setTransactionCouponCode(String couponCode) {
		return put("&tcc", couponCode);
	}

	public ProductAction setTransactionAffiliation(String affiliation) {
		return put("&ta", affiliation);
	}

	/**
	 * The action and transaction fields as hit parameters.
	 */
	public Map<String, String> toParams() {
		return new HashMap<String, String>(mParams);
	}
}
