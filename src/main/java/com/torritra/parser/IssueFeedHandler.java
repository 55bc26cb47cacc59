package com.torritra.parser;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.torritra.provider.PublicationProvider.IssueData;
import com.torritra.provider.PublicationProvider.SubscriptionData;
import com.torritra.ui.MagAppZineApp;
import com.torritra.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the publication feed that MagAppZineApp.parseFeed fetches:
 * <pre>
 * &lt;publication&gt;
 *   &lt;title&gt;...&lt;/title&gt; ...          settings, each stored under its element name
 *   &lt;banner&gt;&lt;image-url&gt;...&lt;/image-url&gt; ...&lt;/banner&gt;
 *   &lt;issue&gt;&lt;product_id&gt;...&lt;/product_id&gt;&lt;issue_name&gt;...&lt;/issue_name&gt; ...&lt;/issue&gt;
 *   &lt;subscription&gt;&lt;product_id&gt;...&lt;/product_id&gt;&lt;subscription_price&gt;...&lt;/subscription_price&gt; ...&lt;/subscription&gt;
 * &lt;/publication&gt;
 * </pre>
 * The fields of an issue or a subscription are named as their columns, product_id giving the _id.
 * Issues and subscriptions are stored as they are read (a stored row is updated, so its purchase,
 * progress, last read page and dates stay; a new one is inserted). At the end of the document the
 * settings, with the banners as "bannerlist" (a JSON list of string maps), replace the stored ones,
 * and the valid subscription ids replace those in getPackageName() + "subscriptionIdList".
 */
public class IssueFeedHandler extends DefaultHandler {
	
	private static final String[] ISSUE_TEXTS = { IssueData.ISSUE_NAME, IssueData.ISSUE_DESCRIPTION, IssueData.ISSUE_LAST_MODIFIED,
			IssueData.COVER_DATE, IssueData.BASE_PATH, IssueData.ISSUELINK_URL, IssueData.LINKS_LAST_MODIFIED,
			IssueData.DEFAULT_CLIPPING_URL, IssueData.DEFAULT_CLIPPING_TEXT };
	private static final String[] ISSUE_NUMBERS = { IssueData.TABLE_OF_CONTENTS, IssueData.PAGE_OFFSET, IssueData.IS_ISSUE_LANDSCAPE };
	
	private final MagAppZineApp mApp;
	private final HashMap<String, String> mSettings = new HashMap<String, String>();
	private final ArrayList<HashMap<String, String>> mBanners = new ArrayList<HashMap<String, String>>();
	private final ArrayList<String> mSubscriptionIds = new ArrayList<String>();
	private final StringBuilder mText = new StringBuilder();
	private HashMap<String, String> mRecord = null;
	private int mDepth = 0;
	
	public IssueFeedHandler(MagAppZineApp app) {
		
		mApp = app;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		
		mDepth++;
		mText.setLength(0);
		if (mDepth == 2 && (qName.equals("issue") || qName.equals("subscription") || qName.equals("banner"))) {
			mRecord = new HashMap<String, String>();
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		
		mText.append(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
		
		String text = mText.toString().trim();
		mText.setLength(0);
		if (mDepth == 3 && mRecord != null) {
			mRecord.put(qName, text);
		} else if (mDepth == 2) {
			if (mRecord == null) {
				mSettings.put(qName, text);
			} else if (qName.equals("issue")) {
				storeIssue(mRecord);
			} else if (qName.equals("subscription")) {
				storeSubscription(mRecord);
			} else {
				mBanners.add(mRecord);
			}
			mRecord = null;
		}
		mDepth--;
	}
	
	@Override
	public void endDocument() {
		
		HashMap<String, String> settings = new HashMap<String, String>(mSettings);
		settings.put("bannerlist", new Gson().toJson(mBanners));
		mApp.setSharedPreferences(settings);
		
		SharedPreferences.Editor editor = mApp.getApplicationContext().getSharedPreferences(mApp.getPackageName() + "subscriptionIdList", Context.MODE_PRIVATE).edit();
		editor.clear();
		for (String productId : mSubscriptionIds) {
			editor.putString(productId, productId);
		}
		editor.commit();
	}
	
	private void storeIssue(HashMap<String, String> issue) {
		
		String productId = text(issue, "product_id");
		if (productId.isEmpty()) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(IssueData.PRODUCT_ID, productId);
		for (String column : ISSUE_TEXTS) {
			values.put(column, text(issue, column));
		}
		for (String column : ISSUE_NUMBERS) {
			Integer number = number(issue, column);
			values.put(column, number == null ? 0 : number);
		}
		values.put(IssueData.ISSUE_PRICE, Utils.convertToPrice(issue.get(IssueData.ISSUE_PRICE)));
		values.put(IssueData.ISSUE_DELETED, issue.containsKey(IssueData.ISSUE_DELETED) ? text(issue, IssueData.ISSUE_DELETED) : "NO");
		String basePath = text(issue, IssueData.BASE_PATH);
		values.put(IssueData.MAZ_PRODUCT_ID, basePath.isEmpty() ? "" : MagAppZineApp.constructMAZProductId(basePath));
		boolean invalid = text(issue, IssueData.ISSUE_NAME).isEmpty() || basePath.isEmpty() || text(issue, IssueData.ISSUE_PRICE).isEmpty()
				|| !text(issue, IssueData.COVER_DATE).matches("\\d{4}-\\d{2}-\\d{2}");
		values.put(IssueData.ISSUE_INVALID, invalid ? 1 : 0);
		
		// Compares with the stored row, so it comes first
		mApp.updateParsedLinks(values);
		store(IssueData.CONTENT_URI, values);
	}
	
	private void storeSubscription(HashMap<String, String> subscription) {
		
		String productId = text(subscription, "product_id");
		if (productId.isEmpty()) {
			return;
		}
		boolean invalid = text(subscription, SubscriptionData.SUBSCRIPTION_PRICE).isEmpty();
		Integer preferred = number(subscription, SubscriptionData.PREFERRED_FREE_TRIAL);
		ContentValues values = new ContentValues();
		values.put(SubscriptionData.PRODUCT_ID, productId);
		values.put(SubscriptionData.SUBSCRIPTION_PRICE, Utils.convertToPrice(subscription.get(SubscriptionData.SUBSCRIPTION_PRICE)));
		values.put(SubscriptionData.FREE_TRIAL, text(subscription, SubscriptionData.FREE_TRIAL));
		values.put(SubscriptionData.PREFERRED_FREE_TRIAL, preferred == null ? 0 : preferred);
		values.put(SubscriptionData.SUBSCRIPTION_INVALID, invalid ? 1 : 0);
		store(SubscriptionData.CONTENT_URI, values);
		if (!invalid) {
			mSubscriptionIds.add(productId);
		}
	}
	
	/** Updates the row of values' _id, or inserts it when there is none. */
	private void store(Uri uri, ContentValues values) {
		
		ContentResolver resolver = mApp.getContentResolver();
		if (resolver.update(uri, values, "_id = ?", new String[] { values.getAsString("_id") }) <= 0) {
			resolver.insert(uri, values);
		}
	}
	
	static String text(HashMap<String, String> record, String field) {
		
		String text = record.get(field);
		return text == null ? "" : text;
	}
	
	/** A whole number, true (1) or false (0); null when missing or unreadable. */
	static Integer number(HashMap<String, String> record, String field) {
		
		String text = text(record, field);
		if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
			return text.equalsIgnoreCase("true") ? 1 : 0;
		}
		try {
			return Integer.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
