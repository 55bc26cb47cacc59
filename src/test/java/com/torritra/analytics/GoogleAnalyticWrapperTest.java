/*
 * Tests call GoogleAnalyticWrapper methods and read each dispatched hit back from the Robolectric
 * log as JSON, grouped by its tracking id in sent(). For most calls, assertBoth requires exactly
 * one hit on the client tracker and one on the master tracker, with the same expected fields.
 * logGAEvent reaches only the previous tracker, and the ecommerce tracker has an id of its own.
 * The log is cleared in setUp and on each read, so every check sees only the hits from the calls
 * just before it. The cases cover labels taken from issue data, storefront action names, print
 * subscriber fields, screen names, transactions and timed events.
 */
package com.torritra.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.torritra.provider.PublicationProvider;
import com.torritra.s3helper.S3Url;
import com.torritra.ui.MagAppZineApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The wrapper's hits as the Google Analytics stand-in dispatches them (logged under the tag
 * "GoogleAnalytics", one JSON object a hit), by tracking id: client (APP_TRACKER), master, previous.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticWrapperTest {
	/**
	 * Hits are grouped by their &tid; these are the ids expected for the client, master and
	 * previous trackers.
	 */
	private static final String CLIENT = "UA-00000000-1";
	private static final String MASTER = "UA-00000000-2";
	private static final String PREVIOUS = "UA-00000000-3";

	private MagAppZineApp app;
	private GoogleAnalyticWrapper ga;

	@Before
	public void setUp() {
		app = (MagAppZineApp) RuntimeEnvironment.getApplication();
		ga = GoogleAnalyticWrapper.getInstance();
		// Hits logged by earlier tests or by setup are dropped so that the first sent() sees only
		// this test's calls.
		ShadowLog.clear();
	}

	/** The hits dispatched since the last call, by tracking id. */
	private static Map<String, List<JSONObject>> sent() throws Exception {
		Map<String, List<JSONObject>> hits = new HashMap<String, List<JSONObject>>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
			// Every line under the tag must be at INFO level and parse as one JSON object; the
			// message is shown on failure.
			assertEquals(item.msg, Log.INFO, item.type);
			JSONObject hit = new JSONObject(item.msg);
			// &tid is the tracking id of the hit; hits are kept in dispatch order within each id.
			hits.computeIfAbsent(hit.getString("&tid"), k -> new ArrayList<JSONObject>()).add(hit);
		}
		// Cleared so that the next call counts only newer hits.
		ShadowLog.clear();
		return hits;
	}

	/** One hit each on the client and master trackers, both with these name/value pairs (null: absent). */
	private static JSONObject assertBoth(String... pairs) throws Exception {
		Map<String, List<JSONObject>> hits = sent();
		// Exactly the client and master ids, so no hit went to any other tracker.
		assertEquals(Set.of(CLIENT, MASTER), hits.keySet());
		for (List<JSONObject> list : hits.values()) {
			assertEquals(1, list.size());
			for (int i = 0; i < pairs.length; i += 2) {
				// optString with a null fallback gives null for a missing key, so a null value in
				// pairs asserts that the field is absent; for example, "Label", null requires no
				// Label field.
				assertEquals(list.get(0).toString(), pairs[i + 1], list.get(0).optString(pairs[i], null));
			}
		}
		// The client hit is returned so callers can read fields whose value varies, such as the
		// elapsed time of a timing hit.
		return hits.get(CLIENT).get(0);
	}

	@Test
	public void eventsReachClientAndMasterTrackers() throws Exception {
		ContentValues issue = new ContentValues();
		// The product id matches the one the S3Url carries, and the hit below expects this row's
		// name, Spring, as label and Issue Name.
		issue.put(PublicationProvider.IssueData.PRODUCT_ID, "com.sample.issue1");
		issue.put(PublicationProvider.IssueData.ISSUE_NAME, "Spring");
		app.getContentResolver().insert(PublicationProvider.IssueData.CONTENT_URI, issue);
		ga.logEvent("Download", GoogleAnalyticWrapper.kEventIssueDownload,
				new S3Url("http://resources.example/a.zip", "com.sample.issue1", "maz1", "http://resources.example"));
		// &t, &ec, &ea and &el are the hit type, category, action and label; &cd1 is the first
		// custom dimension.
		assertBoth("&t", "event", "&ec", "Download", "&ea", "Issue Download", "&el", "Spring", "Issue Name", "Spring",
				"Subscription Type", "No Subscription", "&cd1", "Android-Mobile");
		ga.logEvent("Stream", GoogleAnalyticWrapper.kEventStreamLaunched, null);
		// With no S3Url the label is present but empty, and no Label field is sent.
		assertBoth("&ec", "Stream", "&ea", "Stream Launch", "&el", "", "Label", null);
		ga.logLinkEvent(GoogleAnalyticWrapper.kEventVideoLinkTriggered, "Spring", "12", "true", "false", "video", null);
		// The label joins issue name, page and target with hyphens: Spring, 12 and video give
		// Spring-12-video.
		assertBoth("&ec", "Link Trigger", "&el", "Spring-12-video", "Full Screen", "true", "Target", "video");
		ga.logPageView("Spring", "3");
		assertBoth("&ec", "Reader", "&ea", "Page View", "&el", "Spring", "Page Number", "3");
	}

	@Test
	public void storefrontNamesAndPrintSubscriberFields() throws Exception {
		ga.logStoreFrontEvent("facebook", null, "http://fb");
		// Each storefront type maps to its own action name, and the URL is both label and URL
		// field.
		assertBoth("&ec", "Storefront", "&ea", "Store Facebook View", "&el", "http://fb", "URL", "http://fb");
		ga.logStoreFrontEvent("website", null, "http://web");
		assertBoth("&ea", "Store Web View");
		ga.logStoreFrontEvent("google plus", null, "http://gp");
		assertBoth("&ea", "Store Google Plus View");
		ga.logStoreFrontEvent(GoogleAnalyticWrapper.kEventBannerView, null, "http://banner");
		assertBoth("&ea", "Banner View", "&el", "http://banner");
		ga.logStoreFrontEvent(GoogleAnalyticWrapper.kEventFeaturedContentView, "Video", "http://v");
		// For featured content the label is the content type, not the URL.
		assertBoth("&ea", "Featured Content View", "&el", "Video", "Type", "Video", "URL", "http://v");

		// The subscriber data is a JSON string nested in the object, and its End Date wins over
		// the end date passed in.
		String subscriber = "{\"email\":\"a@b.example\",\"password\":\"secret\",\"End Date\":\"2027-01-31\"}";
		ga.logPrintSub("Print Subscription Unlocked", "2026-01-01", "2026-12-31",
				new JSONObject().put("subscriberdata", subscriber));
		// email from the subscriber data is sent, but password must not be.
		assertBoth("&ec", "Print Subscription", "&ea", "Print Subscription Unlocked", "Start Date", "2026-01-01",
				"End Date", "2027-01-31", "email", "a@b.example", "password", null);
		ga.logPrintSub("Print Subscription Expired", "2026-01-01", "2026-12-31", new JSONObject());
		// Without subscriberdata the passed end date is used and no email field is sent.
		assertBoth("End Date", "2026-12-31", "email", null);
	}

	@Test
	public void screenTransactionAndPreviousTracker() throws Exception {
		ga.logScreen("Reader");
		assertBoth("&t", "screenview", "&cd", "Reader");
		ga.logPageView("Spring", "4");
		// The screen name is not carried over to later hits.
		assertBoth("&cd", null);

		// The transaction expectations below rely on this resource flag being true in the test
		// build.
		assertTrue(app.getResources().getBoolean(com.torritra.res.Res.bool.kLogPurchaseEvents));
		ga.logTransaction("Spring", "com.sample.issue1", "$1.99", "order1");
		// A purchase goes as a screenview with product 1's id, name, price and a quantity of 1;
		// revenue comes from the price string, so $1.99 gives 1.99 and currency USD.
		assertBoth("&t", "screenview", "&pa", "purchase", "&pr1id", "com.sample.issue1", "&pr1nm", "Spring",
				"&pr1pr", "1.99", "&pr1qt", "1", "&tr", "1.99", "&cu", "USD");
		// A price in a comma-decimal locale keeps its cents
		ga.logTransaction("Spring", "com.sample.issue1", "2,49 €", "order2");
		assertBoth("&tr", "2.49");

		ga.logGAEvent("open", "cover");
		ga.logGAEvent("open", "cover", 7);
		// Both logGAEvent calls go only to the previous tracker. The category is android followed
		// by the package name, and the label gets the same prefix. The value is 0 when none is
		// given and 7 when passed.
		Map<String, List<JSONObject>> hits = sent();
		assertEquals(Set.of(PREVIOUS), hits.keySet());
		assertEquals("android" + app.getPackageName(), hits.get(PREVIOUS).get(0).getString("&ec"));
		assertEquals("androidcover", hits.get(PREVIOUS).get(0).getString("&el"));
		assertEquals("0", hits.get(PREVIOUS).get(0).getString("&ev"));
		assertEquals("7", hits.get(PREVIOUS).get(1).getString("&ev"));

		app.getClientTracker(MagAppZineApp.TrackerName.ECOMMERCE_TRACKER).send(new HitBuilders.ScreenViewBuilder().build());
		// The ecommerce tracker sends under its own tracking id, separate from the other three.
		assertEquals(Set.of("UA-00000000-5"), sent().keySet());
	}

	@Test
	public void timedEventSendsElapsedTimeOnce() throws Exception {
		// Starting a timed event sends one event hit at once, before any timing.
		ga.startTimedEvent(GoogleAnalyticWrapper.kReaderSession, "Spring", "1", "false", "false", null, "true", null);
		assertBoth("&ec", "Reader", "&ea", "Reader Session", "&el", "Spring", "Issue Opened Offline", "true");
		// Sleeping 50 ms makes the elapsed time at least 50.
		Thread.sleep(50);
		ga.endTimedEvent(GoogleAnalyticWrapper.kReaderSession);
		// A timing hit carries category, variable and label in &utc, &utv and &utl, and the
		// elapsed milliseconds in &utt.
		JSONObject timing = assertBoth("&t", "timing", "&utc", "Reader", "&utv", "Reader Session", "&utl", "Spring");
		long elapsed = Long.parseLong(timing.getString("&utt"));
		// The 10 s upper bound fails on a value in the wrong unit or measured from the wrong
		// start.
		assertTrue("elapsed " + elapsed, elapsed >= 50 && elapsed < 10000);
		ga.endTimedEvent(GoogleAnalyticWrapper.kReaderSession);
		// The event ends only once: a second end sends no hit.
		assertTrue(sent().isEmpty());
	}
}
