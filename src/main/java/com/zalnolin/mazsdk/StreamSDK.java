package com.zalnolin.mazsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Entry point of the Stream SDK: the app builds a Configuration with ConfigurationBuilder and hands
 * it to init, which makes it the SDK's configuration.
 */
public class StreamSDK {

	private static Configuration mConfiguration;

	public static void init(Configuration configuration) {
		mConfiguration = configuration;
	}

	/**
	 * The values the app set on its ConfigurationBuilder.
	 */
	public static class Configuration {
		final Context mContext;
		final String mAPIKey;
		final String mBrand;
		final String mBrandName;
		final int mBrandIconResourceId;
		final List<String> mDefaultSuggestedHashtags;

		private Configuration(ConfigurationBuilder builder) {
			mContext = builder.mContext;
			mAPIKey = builder.mAPIKey;
			mBrand = builder.mBrand;
			mBrandName = builder.mBrandName;
			mBrandIconResourceId = builder.mBrandIconResourceId;
			mDefaultSuggestedHashtags = builder.mDefaultSuggestedHashtags;
		}
	}

	public static class ConfigurationBuilder {
		private final Context mContext;
		private String mAPIKey;
		private String mBrand;
		private String mBrandName;
		private int mBrandIconResourceId;
		private List<String> mDefaultSuggestedHashtags = Collections.emptyList();

		public ConfigurationBuilder(Context context) {
			mContext = context;
		}

		public ConfigurationBuilder setAPIKey(String apiKey) {
			mAPIKey = apiKey;
			return this;
		}

		public ConfigurationBuilder setBrand(String brand) {
			mBrand = brand;
			return this;
		}

		public ConfigurationBuilder setBrandName(String brandName) {
			mBrandName = brandName;
			return this;
		}

		public ConfigurationBuilder setBrandIconResourceId(int brandIconResourceId) {
			mBrandIconResourceId = brandIconResourceId;
			return this;
		}

		public ConfigurationBuilder setDefaultSuggestedHashtags(List<String> hashtags) {
			// A copy, so later changes to the caller's list do not reach the configuration.
			mDefaultSuggestedHashtags = Collections.unmodifiableList(new ArrayList<String>(hashtags));
			return this;
		}

		public Configuration build() {
			return new Configuration(this);
		}
	}
}
