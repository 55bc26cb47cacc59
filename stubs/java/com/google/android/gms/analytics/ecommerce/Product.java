package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for play-services-analytics' ecommerce Product, which is not served to this build:
 * the product fields GoogleAnalyticWrapper sets, handed to HitBuilders as hit parameters.
 */
public class Product {
	private final Map<String, String> mFields = new HashMap<String, String>();

	private Product put(String name, String value) {
		if (value == null) {
			mFields.remove(name);
		} else {
			mFields.put(name, value);
		}
		return this;
	}

	public Product setId(String id) {
		return put("id", id);
	}

	public Product setName(String name) {
		return put("nm", name);
	}

	public Product setCategory(String category) {
		return put("ca", category);
	}

	public Product setBrand(String brand) {
		return put("br", brand);
	}

	public Product setVariant(String variant) {
		return put("va", variant);
	}

	public Product setPrice(double price) {
		return put("pr", Double.toString(price));
	}

	public Product setCouponCode(String couponCode) {
		return put("cc", couponCode);
	}

	public Product setQuantity(int quantity) {
		return put("qt", Integer.toString(quantity));
	}

	/**
	 * The fields as hit parameters, each name after the given prefix (e.g. "&pr1" gives "&pr1id").
	 */
	public Map<String, String> toParams(String prefix) {
		Map<String, String> params = new HashMap<String, String>();
		for (Map.Entry<String, String> field : mFields.entrySet()) {
			params.put(prefix + field.getKey(), field.getValue());
		}
		return params;
	}
}
