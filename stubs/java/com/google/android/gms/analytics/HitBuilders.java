package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for play-services-analytics' HitBuilders, which is not served to this build. Each
 * builder collects a hit's parameters under Measurement Protocol names ("&t" hit type, "&ec" event
 * category, "&utt" timing value, "&cd1" custom dimension 1, "&pr1id" first product id, ...);
 * build() gives them as a map and leaves the builder as it is.
 */
public class HitBuilders {

	@SuppressWarnings("unchecked")
	protected static class HitBuilder<T extends HitBuilder<T>> {
		private final Map<String, String> mParams = new HashMap<String, String>();
		private final List<Product> mProducts = new ArrayList<Product>();
		private ProductAction mProductAction = null;

		protected T set(String name, String value) {
			mParams.put(name, value);
			return (T) this;
		}

		/**
		 * Copies every entry of params into the hit; null leaves the hit as it is.
		 */
		public T setAll(Map<String, String> params) {
			if (params != null) {
				mParams.putAll(params);
			}
			return (T) this;
		}

		public T setCustomDimension(int index, String dimension) {
			return set("&cd" + index, dimension);
		}

		public T addProduct(Product product) {
			mProducts.add(product);
			return (T) this;
		}

		public T setProductAction(ProductAction action) {
			mProductAction = action;
			return (T) this;
		}

		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>(mParams);
			for (int i = 0; i < mProducts.size(); i++) {
				hit.putAll(mProducts.get(i).toParams("&pr" + (i + 1)));
			}
			if (mProductAction != null) {
				hit.putAll(mProductAction.toParams());
			}
			return hit;
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			set("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			return set("&ec", category);
		}

		public EventBuilder setAction(String action) {
			return set("&ea", action);
		}

		public EventBuilder setLabel(String label) {
			return set("&el", label);
		}

		public EventBuilder setValue(long value) {
			return set("&ev", Long.toString(value));
		}
	}

	public static class TimingBuilder extends HitBuilder<TimingBuilder> {
		public TimingBuilder() {
			set("&t", "timing");
		}

		public TimingBuilder setCategory(String category) {
			return set("&utc", category);
		}

		public TimingBuilder setVariable(String variable) {
			return set("&utv", variable);
		}

		public TimingBuilder setLabel(String label) {
			return set("&utl", label);
		}

		public TimingBuilder setValue(long value) {
			return set("&utt", Long.toString(value));
		}
	}

	public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
		public ScreenViewBuilder() {
			set("&t", "screenview");
		}
	}
}
