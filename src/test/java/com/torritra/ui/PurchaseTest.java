/*
 * Tests purchases and entitlement through MagAppZineApp: purchase status on issue and subscription
 * rows, purchase listener callbacks, subscription dates, and unlocking and locking issues by cover
 * date. Also covers the print subscription order and validation posted to StubServer, and account
 * data kept in preferences. The helpers issue and sub insert bare rows. col reads one column of
 * one row by id, and status maps the stored purchase_status integer back to a PurchaseStatus.
 */
package com.torritra.ui;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.torritra.Poll;
import com.torritra.interfaces.OnPurchaseListener;
import com.torritra.provider.PublicationProvider.IssueData;
import com.torritra.provider.PublicationProvider.SubscriptionData;
import com.torritra.stubserver.StubServer;
import com.torritra.ui.MagAppZineApp.PurchaseStatus;
import com.torritra.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Purchases and subscriptions, entitlement, the print subscription server and account data. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	private static final String ISSUE = "samplebrand_2026_01";
	private static final String MONTHLY = "samplebrand.monthly";
	private final MagAppZineApp app = (MagAppZineApp) RuntimeEnvironment.getApplication();

	/**
	 * Only the id and cover date are set; purchase_status then reads as "0" in the status checks.
	 */
	private void issue(String id, String cover) {
		ContentValues v = new ContentValues();
		v.put("_id", id);
		v.put("cover_date", cover);
		app.getContentResolver().insert(IssueData.CONTENT_URI, v);
	}

	private void sub(String id) {
		ContentValues v = new ContentValues();
		v.put("_id", id);
		app.getContentResolver().insert(SubscriptionData.CONTENT_URI, v);
	}

	/**
	 * Returns null when no row has the id; try-with-resources closes the cursor either way.
	 */
	private String col(Uri base, String id, String column) {
		try (Cursor c = app.getContentResolver().query(Uri.withAppendedPath(base, id), null, null, null, null)) {
			return c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
		}
	}

	private PurchaseStatus status(Uri base, String id) {
		return PurchaseStatus.valueOf(Integer.parseInt(col(base, id, "purchase_status")));
	}

	@Test
	public void purchasesAndSubscriptionsAnswerFromStore() throws Exception {
		StubServer.start();
		boolean[] parsed = { false };
		// The feed is parsed first so the issue and the subscription products exist in the store.
		assertTrue(app.parseFeed(() -> parsed[0] = true));
		Poll.until(() -> parsed[0]);
		// No listener is set yet, so this change adds nothing to the calls checked below.
		app.setPurchaseStatus(ISSUE, PurchaseStatus.FAILED, null, false);
		assertEquals(PurchaseStatus.FAILED, status(IssueData.CONTENT_ID_URI_BASE, ISSUE));
		List<String> calls = new ArrayList<String>();
		app.setOnPurchaseListener(new OnPurchaseListener() {
			public void onPurchaseComplete(String id) { calls.add("done " + id); }
			public void onRestoreComplete(String id) { calls.add("restored " + id); }
		});

		// With the last argument true, the listener gets onPurchaseComplete and then
		// onRestoreComplete; with false only onPurchaseComplete, as the MONTHLY purchase shows.
		app.setPurchaseStatus(ISSUE, PurchaseStatus.SUCCESSFUL, null, true);
		assertEquals(PurchaseStatus.SUCCESSFUL, status(IssueData.CONTENT_ID_URI_BASE, ISSUE));
		assertTrue(app.isSubscriptionItem(MONTHLY));
		assertFalse(app.isSubscriptionItem(ISSUE));
		// A purchased issue does not count as a subscription.
		assertFalse(app.hasSubscriptionPurchased());

		app.setPurchaseStatus(MONTHLY, PurchaseStatus.SUCCESSFUL, null, false);
		assertEquals(Arrays.asList("done " + ISSUE, "restored " + ISSUE, "done " + MONTHLY), calls);
		assertTrue(app.hasSubscriptionPurchased());
		assertTrue(app.hasSubscriptionProductIdPurchased(MONTHLY));
		assertFalse(app.hasSubscriptionProductIdPurchased("samplebrand.yearly"));
		// With a null date the subscription's start date is today's date.
		assertEquals(Utils.getCurrentDate(), app.getPurchasedSubscriptionDate());
		assertEquals(MONTHLY, app.getPurchasedSubscriptionID());
		// No end date is stored, so the empty string is returned.
		assertEquals("", app.getSubscriptionEndDate());
		// a later purchase of a subscription already held keeps its earlier start date
		app.setPurchaseStatus(MONTHLY, PurchaseStatus.SUCCESSFUL, "2099-01-01", false);
		assertEquals(Utils.getCurrentDate(), app.getPurchasedSubscriptionDate());

		// Storing a renamed subscription adds a subscription row, so its id counts as a
		// subscription item.
		app.storeRenamedSubscription("samplebrand.renamed", "4.99");
		assertTrue(app.isSubscriptionItem("samplebrand.renamed"));
		app.setSubscriptionLocalizedPrice("samplebrand.renamed", "4,99 €");
		assertEquals("4,99 €", col(SubscriptionData.CONTENT_ID_URI_BASE, "samplebrand.renamed", "subscription_localized_price"));
	}

	@Test
	public void printSubscriptionOrderIsSentOrKept() throws Exception {
		StubServer.start();
		// A random address keeps this run's order apart from any order the server already holds.
		String email = UUID.randomUUID() + "@example.com";
		// refused by the server: the order names no subscriber
		app.putPrintSubscriptionInAppData(new JSONObject().put("subscriberdata", "{\"name\":\"Reader\"}"));
		// Threads alive now are recorded, so that only threads started by the purchase are joined.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		// the order is posted on a thread of its own: wait for it to end
		app.setPurchaseStatus("@kPrintSubscriberInAppProductID@", PurchaseStatus.SUCCESSFUL, null, false);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Unnamed threads get default names beginning with "Thread-". Each new one is waited
			// for up to 10 seconds.
			if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(10000);
		}
		// The print product id is stored on the subscription row print.sub, marked SUCCESSFUL even
		// though the server refused the order.
		assertEquals(PurchaseStatus.SUCCESSFUL, status(SubscriptionData.CONTENT_ID_URI_BASE, "print.sub"));
		SharedPreferences prefs = app.getSharedPreferences("MAZPref", 0);
		// A refused order leaves SentPrint false and keeps the order under PrintSubDat to be sent
		// again.
		assertFalse(prefs.getBoolean("SentPrint", false));
		assertTrue(prefs.contains("PrintSubDat"));

		app.putPrintSubscriptionInAppData(new JSONObject().put("email", email).put("subscriberdata", "{\"email\":\"" + email + "\"}"));
		// Sending again with an email succeeds: SentPrint becomes true and the kept order is
		// removed.
		app.sendPrintInAppPurchaseDataToServer();
		Poll.until(() -> prefs.getBoolean("SentPrint", false));
		assertFalse(prefs.contains("PrintSubDat"));
		assertTrue(StubServer.orders().toString().contains(email));

		// The server knows this subscriber, so the next validation date is stored
		app.putPrintSubInfoForValidation(new JSONObject().put("email", email));
		app.validPrintSubscription();
		Poll.until(() -> Utils.getNextValidationDate().equals(app.getDateForPrintValidation()));
		assertTrue(app.hasSubscriptionPurchased());

		// an unknown subscriber has the print subscription expired yesterday
		app.putPrintSubInfoForValidation(new JSONObject().put("email", "x" + email));
		app.validPrintSubscription();
		// An unknown subscriber gets an end date of yesterday and a start date in the distant
		// past, and the next validation date is cleared.
		Poll.until(() -> Utils.getPreviousDate().equals(col(SubscriptionData.CONTENT_ID_URI_BASE, "print.sub", "subscription_end_date")));
		assertEquals(Utils.getDistantPastDate(), col(SubscriptionData.CONTENT_ID_URI_BASE, "print.sub", "subscription_start_date"));
		assertNull(app.getDateForPrintValidation());
		assertFalse(app.hasSubscriptionPurchased());
	}

	@Test
	public void unlockLockAndExpireFollowSubscriptionDates() {
		// Four issues, one for the first of each month from 2025-11 to 2026-02.
		for (String m : new String[] { "2025-11", "2025-12", "2026-01", "2026-02" }) issue("issue." + m, m + "-01");
		sub("com.sample.dated");
		sub("com.sample.later");
		// no issue inside the subscription: the one issue before its start is unlocked
		app.setPurchaseStatus("com.sample.later", PurchaseStatus.SUCCESSFUL, "2026-03-01", false);
		app.unlockIssues();
		// Statuses are listed oldest cover first: only the 2026-02 issue is unlocked.
		assertEquals(Arrays.asList("0", "0", "0", "2"), statuses());

		// the end date is inclusive
		app.setSubscriptionExpired("com.sample.dated", "2025-12-01", "2026-01-01");
		app.unlockIssues();
		assertEquals(Arrays.asList("0", "2", "2", "2"), statuses());

		app.lockPreviousIssues("2026-01-01");
		// Issues with a cover date before 2026-01-01 are locked again: December goes back to 0,
		// while January and February stay unlocked.
		assertEquals(Arrays.asList("0", "0", "2", "2"), statuses());
		// lockedIssueID lists only the issues this call changed, not November, which was already
		// locked.
		assertEquals(Arrays.asList("issue.2025-12"), app.lockedIssueID);

		// expiring keeps the stored start date and ends the entitlement
		assertTrue(app.hasSubscriptionPurchased());
		// Returns true, and with an end date of yesterday the subscription no longer counts as
		// purchased.
		assertTrue(app.setSubscriptionExpired("com.sample.later", "2020-01-01", Utils.getPreviousDate()));
		assertFalse(app.hasSubscriptionPurchased());
		assertEquals("2026-03-01", col(SubscriptionData.CONTENT_ID_URI_BASE, "com.sample.later", "subscription_start_date"));

		// a subscription since before every issue: the second unlock finds no issue left and none older
		sub("com.sample.all");
		app.setPurchaseStatus("com.sample.all", PurchaseStatus.SUCCESSFUL, "2025-10-01", false);
		app.unlockIssues();
		app.unlockIssues();
		assertEquals(Arrays.asList("2", "2", "2", "2"), statuses());
	}

	/**
	 * Reads the four issues' statuses in a fixed order, oldest cover first, so whole states
	 * compare as one list.
	 */
	private List<String> statuses() {
		List<String> list = new ArrayList<String>();
		for (String m : new String[] { "2025-11", "2025-12", "2026-01", "2026-02" }) {
			list.add(col(IssueData.CONTENT_ID_URI_BASE, "issue." + m, "purchase_status"));
		}
		return list;
	}

	@Test
	public void accountDataAsStored() throws Exception {
		// No login is stored yet, so null is returned.
		assertNull(app.getLoginInfo());
		app.storeLoginInfo(new JSONObject().put("user", "reader"));
		assertEquals("reader", app.getLoginInfo().getString("user"));
		// With no registration id stored, an empty string is returned.
		assertEquals("", app.getGooglePlayRegistrationId(true));
		app.storeGoogleRegistrationId("reg-1");
		assertEquals("reg-1", app.getGooglePlayRegistrationId(true));
		assertTrue(app.getShouldShowStreamHelp());
		app.setStreamHelpShown();
		assertFalse(app.getShouldShowStreamHelp());
		assertEquals("Sample Brand", app.getAppName());
		// Play services are reported unavailable in this test environment.
		assertFalse(app.checkPlayServices());
	}
}
