/*
 * Sends Google Analytics hits for the app's download, purchase, reader, link, storefront, deep
 * link, subscription and screen activity. Most public methods build a label and an attribute map
 * from their arguments and pass both to two private helpers, which send the same event first to
 * the client app tracker and then to the master tracker. Each hit built here carries custom
 * dimension 1 set to the platform string. Timed sessions are split across two calls:
 * startTimedEvent sends a start event and keeps a timing builder under the event name, and a later
 * endTimedEvent with that same name sends the elapsed time and drops the entry. The logGAEvent
 * methods send only to a third tracker taken from getPreviousTracker.
 */
package com.torritra.analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torritra.res.Res;
import com.torritra.s3helper.S3Url;
import com.torritra.ui.MagAppZineApp;
import com.torritra.util.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAnalyticWrapper {
	private MagAppZineApp mTheApp = null;
	/**
	 * Shared instance, created on the first getInstance call and returned by every later call.
	 */
	private static GoogleAnalyticWrapper mInstance = null;
	/**
	 * Open timed sessions keyed by event name, so only one session per name can be open at a time.
	 * Entries are added by startTimedEvent and removed by endTimedEvent.
	 */
	private Map<String, HitBuilders.TimingBuilder> sessionList = new HashMap<String, HitBuilders.TimingBuilder>(4);

	public static final String kEventIssueDownload = "Issue Download";
	public static final String kEventIssuePurchase = "Issue Purchase";
	public static final String kEventPreviewDownload = "Preview Download";
	public static final String kEventWebsiteView = "Website View";
	public static final String kEventFacebookView = "Facebook View";
	public static final String kEventTwitterView = "Twitter View";
	public static final String kEventGooglePlusView = "GooglePlus View";
	public static final String kEventYoutubeView = "Youtube View";
	public static final String kEventVimeoView = "Vimeo View";
	public static final String kEventInstagramView = "Instagram View";
	public static final String kEventPinterestView = "Pinterest View";
	public static final String kEventTumblrView = "Tumblr View";
	public static final String kEventLinkedInView = "LinkedIn View";
	public static final String kEventFeaturedContentView = "Featured Content View";
	public static final String kEventPageView = "Page View";
	public static final String kEventAudioLinkTriggered = "Audio Link Triggered";
	public static final String kEventVideoLinkTriggered = "Video Link Triggered";
	public static final String kEventWebLinkTriggered = "Web Link Triggered";
	public static final String kEventPageLinkTriggered = "Page Link Triggered";
	public static final String kEventEmailLinkTriggered = "Email Link Triggered";
	public static final String kEventCustomLinkTriggered = "Custom Link Triggered";
	public static final String kEventDeepLinkAccessed = "Deep Link Accessed";
	public static final String kEventIssueDeleted = "Issue Deleted";
	public static final String kEventClipView = "Clip View";
	public static final String kEventClipLinkTriggered = "Clip Link Triggered";
	public static final String kEventFreeSubsPurchase = "Free Sub Purchase";
	public static final String kEventOneWeekSubsPurchase = "1 Week Sub Purchase";
	public static final String kEventOneMonthSubsPurchase = "1 Month Sub Purchase";
	public static final String kEventThreeMonthsSubsPurchase = "3 Months Sub Purchase";
	public static final String kEventSixMonthsSubsPurchase = "6 Months Sub Purchase";
	public static final String kEventOneYearSubsPurchase = "1 Year Sub Purchase";
	public static final String kEventDigitalSubsExpired = "Digital Sub Expired";
	public static final String kEventStreamLaunched = "Stream Launch";
	public static final String kEventStreamSignup = "Stream Signup";
	public static final String kEventStreamed = "Streamed";
	public static final String kEventPrintSubUnlocked = "Print Subscription Unlocked";
	public static final String kEventPrintSubExpired = "Print Subscription Expired";

	public static final String kReaderSession = "Reader Session";
	public static final String kWebLinkSession = "Web Link Session";
	public static final String kAudioLinkSession = "Audio Link Session";
	public static final String kVideoLinkSession = "Video Link Session";
	public static final String kEventBannerView = "Banner View";

	public static final String kEventCategoryDownload = "Download";
	public static final String kEventCategoryPurchase = "Purchase";
	public static final String kEventCategoryReader = "Reader";
	public static final String kEventCategoryStorefront = "Storefront";
	public static final String kEventCategoryLinkTrigger = "Link Trigger";
	public static final String kEventCategoryDeepLink = "Deep Link";
	public static final String kEventCategoryStream = "Stream";
	public static final String kEventCategoryPrintSub = "Print Subscription";

	// action field
	public static final String kAttributeGALabel = "Label";
	public static final String kAttributeIssueName = "Issue Name";
	public static final String kAttributePageNumber = "Page Number";
	public static final String kAttributeFullScreen = "Full Screen";
	public static final String kAttributeIsAutoTriggered = "Auto Triggered";
	public static final String kAttributeTarget = "Target";

	// web link action
	public static final String kAttributeSourceURL = "Source";
	public final static String kAttributeContentURL = "URL";
	public static final String kAttributeTrackingName = "Tracking Name";

	// store front
	public static final String kAttributeContentViewType = "Type";
	public final static String kAttributeContentViewTypeVideo = "Video";
	public final static String kAttributeContentViewTypeWeb = "Web";

	// Deep Link
	public static final String kAttributeDeepLinkType = "Deep Link Type";
	public final static String kAttributeDeepLinkTypeReader = "Reader";
	public final static String kAttributeDeepLinkTypeStore = "Store";

	// Subscription
	public static final String kAttributeSubscriptionType = "Subscription Type";
	public final static String kAttributeSubscriptionTypeNone = "No Subscription";
	public final static String kAttributeSubscriptionTypeDigital = "Digital Subscription";
	public final static String kAttributeSubscriptionTypePrint = "Print Subscription";

	// others
	public static final String kAttributeSubscriptionDuration = "Duration";
	public final static String kAttributeSignedUpThrough = "Logged In Through";
	public static final String kAttributeOpenedFromDeepLink = "Opened From Deep Link";
	public static final String kAttributeIssueOpenedOffline = "Issue Opened Offline";
	public static final String kAttributeSharedToNetwork = "Shared To";
	public static final String kAttributeStartDate = "Start Date";
	public static final String kAttributeEndDate = "End Date";

	// Screen Attributes
	public static final String kScreenBanner = "Banner";
	public static final String kScreenWebView = "Web View";
	public static final String kScreenReader = "Reader";

	// Device Dimension
	private static final String PLATFORM_TYPE_AMAZON = "Amazon-Mobile";
	private static final String PLATFORM_TYPE_ANDROID = "Android-Mobile";

	private GoogleAnalyticWrapper() {
		if (mInstance != null)
			throw new IllegalStateException("Already instantiated");

		// The app object is read once here, and every later tracker or resource lookup goes
		// through it.
		mTheApp = MagAppZineApp.getMAZAppContext();

	}

	public static GoogleAnalyticWrapper getInstance() {
		if (mInstance == null) {
			mInstance = new GoogleAnalyticWrapper();
		}
		return mInstance;
	}

	// custom dimension added: Platform Type
	private static String getPlatformType() {
		// Sent as custom dimension 1 on every hit this class builds, so changing it changes the
		// platform value of all hits.
		return PLATFORM_TYPE_ANDROID;
	}

	private void sendGaInfoOnClientAccount(String category, String eventName, String label,
			Map<String, String> eventInfo) {
		// The client tracker is fetched again on each call rather than cached. eventInfo can
		// arrive null here when logEvent gets a category other than Download or Storefront.
		Tracker clientTracker = mTheApp.getClientTracker(MagAppZineApp.TrackerName.APP_TRACKER);
		clientTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(eventName).setAll(eventInfo)
				.setLabel(label).setCustomDimension(1, getPlatformType()).build());
	}

	private void sendGaInfoOnMasterAccount(String category, String eventName, String label,
			Map<String, String> eventInfo) {
		// Builds the same event as the client helper. The public methods call the two helpers in
		// client-then-master order with identical arguments.
		Tracker masterTracker = mTheApp.getMasterTracker();
		masterTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(eventName).setAll(eventInfo)
				.setLabel(label).setCustomDimension(1, getPlatformType()).build());
	}

	// the start time is kept as the timing value until the event ends
	private HitBuilders.TimingBuilder getTimeBuilder(String category, String eventName, String label,
			Map<String, String> eventInfo) {
		// The absolute start time in milliseconds is stored as the timing value. endTimedEvent
		// reads it back from the built hit under the "&utt" key before replacing it with the
		// elapsed time.
		long startTime = Calendar.getInstance().getTimeInMillis();

		return new HitBuilders.TimingBuilder().setCategory(category)
				.setVariable(eventName).setAll(eventInfo).setLabel(label).setCustomDimension(1, getPlatformType())
				.setValue(startTime);
	}

	/**
	 * Only the Download and Storefront categories build an attribute map and label, and both need
	 * a non-null s3Url. Other categories are sent with an empty label and no map.
	 */
	public void logEvent(String category, String eventName, S3Url s3Url) {
		Map<String, String> eventInfo = null;
		String gaLabel = "";
		if (category.equals(kEventCategoryDownload)) {
			eventInfo = new HashMap<String, String>(3);
			// The issue name for the product id becomes the label and is also stored again under
			// Issue Name. A null s3Url throws here and in the Storefront branch.
			gaLabel = mTheApp.getIssueName(s3Url.getProductId());
			eventInfo.put(kAttributeGALabel, gaLabel);
			eventInfo.put(kAttributeIssueName, mTheApp.getIssueName(s3Url.getProductId()));

			// The print check is reached only when a subscription was purchased. A purchased print
			// subscription gives "Print Subscription" and any other purchased one gives "Digital
			// Subscription". With no purchase, "No Subscription" is used whatever the print flag
			// says.
			if (mTheApp.hasSubscriptionPurchased()) {
				if (mTheApp.hasPrintSubscription()) {
					eventInfo.put(kAttributeSubscriptionType, kAttributeSubscriptionTypePrint);
				} else {
					eventInfo.put(kAttributeSubscriptionType, kAttributeSubscriptionTypeDigital);
				}
			} else {
				eventInfo.put(kAttributeSubscriptionType, kAttributeSubscriptionTypeNone);
			}

		} else if (category.equals(kEventCategoryStorefront)) {
			eventInfo = new HashMap<String, String>(1);
			gaLabel = mTheApp.getIssueName(s3Url.getProductId());
			eventInfo.put(kAttributeGALabel, gaLabel);
		}

		// log all activity for given client account
		this.sendGaInfoOnClientAccount(category, eventName, gaLabel, eventInfo);

		// log all activity for master account
		this.sendGaInfoOnMasterAccount(category, eventName, gaLabel, eventInfo);
	}

	/**
	 * Everything is sent under the Link Trigger category. The label joins issue, page and either
	 * the tracking name or, when that is null, the target.
	 */
	public void logLinkEvent(String eventName, String issue, String page, String fullScreen,
			String autoTriggered, String target, String trackingName) {
		Map<String, String> eventInfo = new HashMap<String, String>(6);
		String gaLabel = "";

		if (trackingName != null) { // tracker name exists
			// For example, issue "Spring", page "12" and tracking name "promo" give
			// "Spring-12-promo". With a null tracking name and target "video1", the label is
			// "Spring-12-video1".
			gaLabel = issue + "-" + page + "-" + trackingName;
		} else {
			gaLabel = issue + "-" + page + "-" + target;
		}

		// Custom links are the only branch that leaves Full Screen out of the map. The other
		// branches store the same seven keys.
		if (eventName.equals(GoogleAnalyticWrapper.kEventCustomLinkTriggered)) {
			eventInfo.put(kAttributeGALabel, gaLabel);
			eventInfo.put(kAttributeIssueName, issue);
			eventInfo.put(kAttributePageNumber, page);
			eventInfo.put(kAttributeIsAutoTriggered, autoTriggered);
			eventInfo.put(kAttributeTarget, target);
			eventInfo.put(kAttributeTrackingName, trackingName);
		} else if (eventName.equals(GoogleAnalyticWrapper.kEventClipLinkTriggered)) {
			// Clip links replace the joined label with issue and page only, so "Spring", "12"
			// gives "Spring-12" whatever the target or tracking name.
			gaLabel = issue + "-" + page;
			eventInfo.put(kAttributeGALabel, gaLabel);
			eventInfo.put(kAttributeIssueName, issue);
			eventInfo.put(kAttributePageNumber, page);
			eventInfo.put(kAttributeFullScreen, fullScreen);
			eventInfo.put(kAttributeIsAutoTriggered, autoTriggered);
			eventInfo.put(kAttributeTarget, target);
			eventInfo.put(kAttributeTrackingName, trackingName);
		} else {
			eventInfo.put(kAttributeGALabel, gaLabel);
			eventInfo.put(kAttributeIssueName, issue);
			eventInfo.put(kAttributePageNumber, page);
			eventInfo.put(kAttributeFullScreen, fullScreen);
			eventInfo.put(kAttributeIsAutoTriggered, autoTriggered);
			eventInfo.put(kAttributeTarget, target);
			eventInfo.put(kAttributeTrackingName, trackingName);
		}

		// log all activity for given client account
		this.sendGaInfoOnClientAccount(kEventCategoryLinkTrigger, eventName, gaLabel, eventInfo);

		// log all activity for master account
		this.sendGaInfoOnMasterAccount(kEventCategoryLinkTrigger, eventName, gaLabel, eventInfo);
	}

	/**
	 * Featured Content View uses the content type as its label. Every other storefront event uses
	 * the url, and all of them except Banner View get their action name rewritten below.
	 */
	public void logStoreFrontEvent(String eventName, String type, String url) {
		Map<String, String> eventInfo = null;
		if (eventName.equals(GoogleAnalyticWrapper.kEventFeaturedContentView)) {
			eventInfo = new HashMap<String, String>(3);
			eventInfo.put(kAttributeGALabel, type);
			eventInfo.put(kAttributeContentURL, url);
			eventInfo.put(kAttributeContentViewType, type);

		} else {

			eventInfo = new HashMap<String, String>(2);
			eventInfo.put(kAttributeGALabel, url);
			eventInfo.put(kAttributeContentURL, url);

			if (!eventName.equals(kEventBannerView)) {
				// The first character is uppercased and the name is wrapped as "Store … View". For
				// example, "facebook" becomes "Store Facebook View", "website" becomes "Store Web
				// View" and "google plus" becomes "Store Google Plus View". An empty eventName
				// makes substring(0, 1) throw.
				String output = eventName.substring(0, 1).toUpperCase() + eventName.substring(1);

				if (output.equals("Website")) {
					output = "Web";
				} else if (output.equals("Google plus")) {
					output = "Google Plus";
				}
				eventName = "Store " + output + " View";
			}
		}

		// log all activity for given client account
		this.sendGaInfoOnClientAccount(kEventCategoryStorefront, eventName,
				((eventName.equals(GoogleAnalyticWrapper.kEventFeaturedContentView)) ? type : url), eventInfo);

		// log all activity for master account
		this.sendGaInfoOnMasterAccount(kEventCategoryStorefront, eventName,
				((eventName.equals(GoogleAnalyticWrapper.kEventFeaturedContentView)) ? type : url), eventInfo);

	}

	public void logPageView(String issue, String page) {
		Map<String, String> eventInfo = new HashMap<String, String>(3);
		// The issue is both the label and the Issue Name attribute. The page goes only into the
		// map, so reports grouped by label add up across all pages of an issue.
		eventInfo.put(kAttributeGALabel, issue);
		eventInfo.put(kAttributeIssueName, issue);
		eventInfo.put(kAttributePageNumber, page);

		// log all activity for given client account
		this.sendGaInfoOnClientAccount(kEventCategoryReader, GoogleAnalyticWrapper.kEventPageView, issue, eventInfo);

		// log all activity for master account
		this.sendGaInfoOnMasterAccount(kEventCategoryReader, GoogleAnalyticWrapper.kEventPageView, issue, eventInfo);
	}

	public void logDeepLink(String type) {
		Map<String, String> eventInfo = new HashMap<String, String>(3);
		// The deep link type is used as the label and as the Deep Link Type attribute, with a
		// fixed category and action.
		eventInfo.put(kAttributeGALabel, type);
		eventInfo.put(kAttributeDeepLinkType, type);

		// log all activity for given client account
		this.sendGaInfoOnClientAccount(kEventCategoryDeepLink, kEventDeepLinkAccessed, type, eventInfo);

		// log all activity for master account
		this.sendGaInfoOnMasterAccount(kEventCategoryDeepLink, kEventDeepLinkAccessed, type, eventInfo);

	}

	public void logPrintSub(String eventname, String start, String end, JSONObject info) {

		String userInfo = null;
		try {
			// If "subscriberdata" is missing or not a string, the exception is printed and
			// userInfo stays null. In that case Gson yields no map and only the two dates are
			// sent.
			userInfo = info.getString("subscriberdata");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Gson gson = new Gson();
		// The subscriber data must be a JSON object whose values map to strings, read as a flat
		// string-to-string map.
		Map<String, String> map = gson.fromJson(userInfo, new TypeToken<HashMap<String, String>>() {
		}.getType());

		Map<String, String> eventInfo = new HashMap<String, String>(8);
		// The dates go in first, so a subscriber key literally named "Start Date" or "End Date"
		// would replace them in the copy loop below.
		eventInfo.put(kAttributeStartDate, start);
		eventInfo.put(kAttributeEndDate, end);

		if (map != null) {
			for (String str : map.keySet()) {
				// Every key other than "password" is copied as an event attribute, and the label
				// of this event is always empty.
				if (!str.equals("password")) {
					// ignore the password key
					eventInfo.put(str, map.get(str));
				}
			}
		}

		// log all activity for given client account
		this.sendGaInfoOnClientAccount(kEventCategoryPrintSub, eventname, "", eventInfo);

		// log all activity for master account
		this.sendGaInfoOnMasterAccount(kEventCategoryPrintSub, eventname, "", eventInfo);
	}

	/**
	 * A start event is sent under the Reader category, and a timing builder with the same label
	 * and map is then stored for endTimedEvent.
	 */
	public void startTimedEvent(String eventName, String issue, String page, String fullScreen,
			String autoTriggered, String target, String offline, String trackingName) {
		Map<String, String> eventInfo = null;
		String gaLabel = "";

		if (eventName.equals(kReaderSession)) { // log reader event

			// Reader sessions are labelled by issue alone and carry only the Label and Issue
			// Opened Offline attributes. Other sessions use the issue-page-trackingName or
			// issue-page-target label.
			gaLabel = issue;
			eventInfo = new HashMap<String, String>(5);
			eventInfo.put(kAttributeGALabel, issue);
			eventInfo.put(kAttributeIssueOpenedOffline, offline);

		} else {
			if (trackingName != null) { // tracker name exists
				gaLabel = issue + "-" + page + "-" + trackingName;
			} else {
				gaLabel = issue + "-" + page + "-" + target;
			}
			// Unlike logLinkEvent, the tracking name only shapes the label here and is not stored
			// as an attribute.
			eventInfo = new HashMap<String, String>(5);
			eventInfo.put(kAttributeGALabel, gaLabel);
			eventInfo.put(kAttributeIssueName, issue);
			eventInfo.put(kAttributePageNumber, page);
			eventInfo.put(kAttributeFullScreen, fullScreen);
			eventInfo.put(kAttributeIsAutoTriggered, autoTriggered);
			eventInfo.put(kAttributeTarget, target);

		}

		// log all activity for given client account
		this.sendGaInfoOnClientAccount(kEventCategoryReader, eventName, gaLabel, eventInfo);

		// log all activity for master account
		this.sendGaInfoOnMasterAccount(kEventCategoryReader, eventName, gaLabel, eventInfo);

		// The builder is made after both sends, so the recorded start time falls just after the
		// start event went out.
		HitBuilders.TimingBuilder timingBuilder = getTimeBuilder(kEventCategoryReader, eventName, gaLabel, eventInfo);

		// Starting a session whose name is already open replaces the stored builder, and the
		// earlier start time is lost.
		sessionList.put(eventName, timingBuilder);

	}

	public void endTimedEvent(String eventName) {

		// Ending a name with no open session, or ending it twice, does nothing.
		if (sessionList.get(eventName) != null) {

			// get started builder
			HitBuilders.TimingBuilder eventBuilder = sessionList.get(eventName);

			// get start time
			String val = eventBuilder.build().get("&utt");
			// The value read back is the start time stored by getTimeBuilder. For example, a start
			// of 1000 and an end of 4500 give 3500 ms.
			long startTime = Long.parseLong(val);

			long endTime = Calendar.getInstance().getTimeInMillis();
			long difference = endTime - startTime;

			// store the elapsed time as the timing value
			eventBuilder.setValue(difference);

			Tracker t = mTheApp.getClientTracker(MagAppZineApp.TrackerName.APP_TRACKER);
			// The builder is built separately for each tracker, both times with the elapsed value.
			// It is then removed so the session can be started again.
			t.send(eventBuilder.build());

			// add time tracker for master account
			Tracker masterTracker = mTheApp.getMasterTracker();
			masterTracker.send(eventBuilder.build());

			sessionList.remove(eventName);
		}

	}

	public void logTransaction(String purchase, String sku, String price, String id) {
		// Nothing is sent unless the kLogPurchaseEvents resource flag is true.
		if (mTheApp.getResources().getBoolean(Res.bool.kLogPurchaseEvents)) {
			// The number in the price, with either decimal mark. For example, "$1.99" and "1,99 €"
			// both give 1.99; a price without a number gives 0.
			Double priceValue = Utils.convertToPrice(price);

			// Each purchase is one unit of the sku at the parsed price, with empty category,
			// brand, variant and coupon fields.
			Product product = new Product().setId(sku).setName(purchase).setCategory("").setBrand("").setVariant("")
					.setPrice(priceValue).setCouponCode("").setQuantity(1);

			// The revenue equals the single item's price. The transaction id is the current time
			// in milliseconds as text, so two purchases in the same millisecond share an id.
			ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE).setTransactionRevenue(priceValue)
					.setTransactionId(System.currentTimeMillis() + "").setTransactionCouponCode("")
					.setTransactionAffiliation("");

			HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder().addProduct(product)
					.setProductAction(productAction);
			Tracker t = mTheApp.getClientTracker(MagAppZineApp.TrackerName.APP_TRACKER);
			// The currency is set on the tracker itself rather than on this hit, so it stays on
			// the tracker for later hits too.
			t.set("&cu", "USD"); // set currency
			t.send(screenViewBuilder.setCustomDimension(1, getPlatformType()).build());

			// add rev tracker for master account
			Tracker masterTracker = mTheApp.getMasterTracker();
			masterTracker.set("&cu", "USD"); // set currency
			// The same builder is reused for the master tracker. Setting the dimension again
			// writes the same value, so both trackers get identical purchase hits.
			masterTracker.send(screenViewBuilder.setCustomDimension(1, getPlatformType()).build());
		}
	}

	public void logScreen(String screenName) {
		Tracker t = mTheApp.getClientTracker(MagAppZineApp.TrackerName.APP_TRACKER);
		// The screen name is set just for this hit and cleared afterwards, so later hits on the
		// tracker do not carry it.
		t.setScreenName(screenName);
		t.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, getPlatformType()).build());
		t.setScreenName(null);

		// add screen tracker for master account
		Tracker masterTracker = mTheApp.getMasterTracker();
		masterTracker.setScreenName(screenName);
		masterTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, getPlatformType()).build());
		masterTracker.setScreenName(null);
	}

	public void logClipShared(String clipUrl, String clipType) {
		Map<String, String> eventInfo = new HashMap<String, String>(3);
		eventInfo.put(kAttributeContentURL, clipUrl);
		eventInfo.put(kAttributeSharedToNetwork, clipType);
		// The label is the network followed by the url. For example, "twitter" and "abc" give
		// "twitter-abc", sent under the fixed "Other" category and "Clip Shared" action.
		eventInfo.put(kAttributeGALabel, (clipType + "-" + clipUrl));

		// log all activity for given client account
		this.sendGaInfoOnClientAccount("Other", "Clip Shared", (clipType + "-" + clipUrl), eventInfo);

		// log all activity for master account
		this.sendGaInfoOnMasterAccount("Other", "Clip Shared", (clipType + "-" + clipUrl), eventInfo);
	}

	public void logSubExpire(String subName) {
		Map<String, String> eventInfo = new HashMap<String, String>(3);
		// The given name is stored as both the Subscription Type and the label, and the action is
		// always Digital Sub Expired whatever name is passed.
		eventInfo.put(kAttributeSubscriptionType, subName);
		eventInfo.put(kAttributeGALabel, subName);

		// log all activity for given client account
		this.sendGaInfoOnClientAccount(kEventCategoryPurchase, kEventDigitalSubsExpired, subName, eventInfo);

		// log all activity for master account
		this.sendGaInfoOnMasterAccount(kEventCategoryPurchase, kEventDigitalSubsExpired, subName, eventInfo);

	}

	public void logGAEvent(String action, String label, long value) {
		Tracker t = mTheApp.getPreviousTracker();
		// This is sent only to the tracker from getPreviousTracker, not to the client or master
		// tracker. The "android" prefix is joined without a separator, so label "open" becomes
		// "androidopen" and the category becomes "android" followed by the package name.
		t.send(new HitBuilders.EventBuilder().setCategory(getStatsPrefix() + mTheApp.getPackageName()).setAction(action)
				.setLabel(getStatsPrefix() + label).setValue(value).setCustomDimension(1, getPlatformType()).build());
	}

	public void logGAEvent(String action, String label) {
		Tracker t = mTheApp.getPreviousTracker();
		// Same as the three-argument form but with the value fixed at 0.
		t.send(new HitBuilders.EventBuilder().setCategory(getStatsPrefix() + mTheApp.getPackageName()).setAction(action)
				.setValue(0).setLabel(getStatsPrefix() + label).setCustomDimension(1, getPlatformType()).build());
	}

	private String getStatsPrefix() {
		return "android";
	}

	public boolean hasGA() {
		// Always true, so callers checking this never skip analytics.
		return true;
	}
}
