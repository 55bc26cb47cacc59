/*
 * Tests how MagAppZineApp turns the publication feed served by StubServer into stored issues,
 * subscriptions, settings, banners and per-issue links. Each test calls parse(), which starts
 * parseFeed and blocks until its completion callback fires, then reads back what the app stored.
 * The server is started once for the whole class. The unreachable-feed test stops the server and
 * restarts it in a finally block so the other tests can still reach it. Each test takes the
 * application object from Robolectric in setUp.
 */
package com.torritra.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.torritra.Poll;
import com.torritra.provider.PublicationProvider.IssueData;
import com.torritra.provider.PublicationProvider.LinkData;
import com.torritra.stubserver.StubServer;
import com.torritra.ui.MagAppZineApp;
import com.torritra.ui.MagAppZineApp.PurchaseStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The publication feed, catalogue, link feeds and banners through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
	/**
	 * PUB is the publication root that stored URLs are expected to begin with; BASE1 is the
	 * January issue's base path, from which its full-pages path and best resolution are derived.
	 */
	private static final String PUB = "http://resources.example/production/publications/5838/";
	private static final String BASE1 = PUB + "samplebrand/android/2026-01";
	/**
	 * Product ids of the two feed issues; the stored list has ISSUE2 ahead of ISSUE1.
	 */
	private static final String ISSUE1 = "samplebrand_2026_01";
	private static final String ISSUE2 = "samplebrand_2026_02";

	private MagAppZineApp app;

	/**
	 * Started once per class and never stopped here, so every test shares one running server.
	 */
	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void setUp() {
		app = (MagAppZineApp) RuntimeEnvironment.getApplication();
	}

	/**
	 * parseFeed must return true for the parse to have started. The one-element array lets the
	 * lambda set a flag, because lambdas may only capture effectively final locals. Poll.until
	 * then waits for that flag.
	 */
	private void parse() throws Exception {
		boolean[] done = { false };
		assertTrue(app.parseFeed(() -> done[0] = true));
		Poll.until(() -> done[0]);
	}

	/**
	 * Closes the cursor it counts, so a caller must finish reading a cursor before passing it
	 * here. A null cursor counts as 0, which covers getLinks returning null when there are no
	 * links.
	 */
	private int count(Cursor cursor) {
		if (cursor == null) {
			return 0;
		}
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	@Test
	public void parseStoresIssuesSubscriptionsAndSettings() throws Exception {
		// Checked before any parse, so each test starts with no feed parsed and no subscriptions
		// stored.
		assertFalse(app.getFeedParsed());
		assertFalse(app.hasSubscriptions());
		parse();
		assertTrue(app.getFeedParsed());
		assertEquals(Arrays.asList(ISSUE2, ISSUE1), app.getIssuesProductIdList());
		assertEquals(Arrays.asList("samplebrand.monthly", "samplebrand.yearly"), app.getSubscriptionProductIdList());
		assertTrue(app.hasSubscriptions());
		assertEquals("samplebrand.yearly", app.getFreeTrialSubscriptionProductId());

		assertEquals("Sample Brand", app.getTitle());
		assertTrue(app.hasPrintSubscription());
		// Each banner is a map keyed by "image-url" and "link-url"; a link-url can be a
		// subscription product id rather than a web address.
		ArrayList<HashMap<String, String>> banners = app.getBannerList();
		assertEquals(2, banners.size());
		assertEquals(PUB + "banners/banner2.png", banners.get(1).get("image-url"));
		assertEquals("samplebrand.yearly", banners.get(1).get("link-url"));
	}

	@Test
	public void catalogueAnswersFromStoredFeed() throws Exception {
		parse();
		assertTrue(app.hasIssues());
		assertEquals("January 2026", app.getIssueName(ISSUE1));
		// An unknown id gives null here, but getFullPagesPath gives an empty string for it (see
		// below).
		assertNull(app.getIssueName("unknown"));
		assertTrue(app.isProductIdAvailable(ISSUE2));
		assertFalse(app.isProductIdAvailable("unknown"));
		// A null product id is answered with false rather than an exception.
		assertFalse(app.isProductIdAvailable(null));
		ContentValues issue = app.getIssueData(ISSUE1);
		assertEquals(2.99, issue.getAsDouble(IssueData.ISSUE_PRICE), 0.001);
		assertEquals("2026-01-01", issue.getAsString(IssueData.COVER_DATE));
		assertEquals(0, (int) issue.getAsInteger(IssueData.ISSUE_INVALID));
		assertEquals(1, (int) app.getIssueData(ISSUE2).getAsInteger(IssueData.IS_ISSUE_LANDSCAPE));
		assertEquals("com.torritra.samplebrand.2026-01", app.getMAZProductId(ISSUE1));
		assertEquals(PUB + "clippings/2026-01", app.getDefaultClippingUrl(ISSUE1));
		assertEquals("Clipped from Sample Brand, January 2026", app.getDefaultClippingText(ISSUE1));
		assertEquals(BASE1 + "/full_pages/samplebrand_2026-01_full_pages.zip", app.getFullPagesPath(ISSUE1));
		assertEquals("", app.getFullPagesPath("unknown"));
		// getBestResolution both returns the chosen resolution and writes it to RESOLUTION_USED,
		// which the next assertion reads back.
		String best = app.getBestResolution(ISSUE1, BASE1);
		assertFalse(best.isEmpty());
		assertEquals(best, app.getIssueData(ISSUE1).getAsString(IssueData.RESOLUTION_USED));
		// Returns false when no issue row matches the id, so nothing is written for "unknown".
		assertTrue(app.setLastReadPage(ISSUE1, 3));
		assertFalse(app.setLastReadPage("unknown", 3));
		assertEquals(3, (int) app.getIssueData(ISSUE1).getAsInteger(IssueData.LAST_READ_PAGE));
		assertEquals("5838", app.getPublicationId());

		HashMap<String, String> prices = new HashMap<String, String>();
		prices.put(ISSUE1, "2,99 EUR");
		prices.put("samplebrand.yearly", "19,99 EUR");
		// The map is compared by content, so only the stored entries matter, not the map instance.
		app.setProductIdToPriceMap(prices);
		assertEquals(prices, app.getProductIdToPriceMap());
	}

	@Test
	public void reparseKeepsPurchaseAndParsesPurchasedIssueLinks() throws Exception {
		parse();
		// The purchase and the download and reading state below are set before the second parse,
		// to show that a reparse keeps them.
		app.setPurchaseStatus(ISSUE1, PurchaseStatus.SUCCESSFUL, null, true);
		ContentValues state = new ContentValues();
		state.put(IssueData.DOWNLOAD_PROGRESS, 42);
		state.put(IssueData.LAST_READ_PAGE, 5);
		// Links stored under an older date: the feed's newer one makes the purchased issue's links parse
		state.put(IssueData.LINKS_LAST_MODIFIED, "2025-12-01 00:00:00");
		// A single issue row is addressed by appending its product id to CONTENT_ID_URI_BASE.
		Uri issueUri = Uri.withAppendedPath(IssueData.CONTENT_ID_URI_BASE, ISSUE1);
		app.getContentResolver().update(issueUri, state, null, null);
		// After the first parse no links are stored for ISSUE1 yet.
		assertNull(app.getLinks(ISSUE1, 1));

		parse();
		// Links are parsed by a background task per issue. getParserTask returns null once that
		// task has ended, so the link checks wait for it.
		Poll.until(() -> app.getParserTask(ISSUE1) == null);
		ContentValues issue = app.getIssueData(ISSUE1);
		assertEquals(PurchaseStatus.SUCCESSFUL.value, (int) issue.getAsInteger(IssueData.PURCHASE_STATUS));
		assertEquals(42, (int) issue.getAsInteger(IssueData.DOWNLOAD_PROGRESS));
		assertEquals(5, (int) issue.getAsInteger(IssueData.LAST_READ_PAGE));
		// The stored date is replaced by the feed's newer one once the links have been parsed.
		assertEquals("2026-01-02 10:00:00", issue.getAsString(IssueData.LINKS_LAST_MODIFIED));
		Cursor page1 = app.getLinks(ISSUE1, 1);
		assertTrue(page1.moveToFirst());
		assertEquals(PUB, page1.getString(page1.getColumnIndex(LinkData.LINK_URL)));
		// Counted only after reading the first row, because count closes the cursor.
		assertEquals(2, count(page1));
		assertEquals(1, count(app.getLinks(ISSUE1, 2)));
		// one link has no url, another an unreadable number
		assertEquals(2, app.getInvalidLinks(ISSUE1));
		// ISSUE2 was never purchased, so no links are parsed for it.
		assertNull(app.getLinks(ISSUE2, 1));

		// Stored links with an invalid one are parsed again on the next feed, dates alike
		app.getContentResolver().delete(Uri.withAppendedPath(LinkData.CONTENT_ID_URI_BASE, ISSUE1), "page = ?", new String[] { "1" });
		parse();
		Poll.until(() -> app.getParserTask(ISSUE1) == null);
		// Page 1 has its two links again although the feed's date has not changed since the last
		// parse.
		assertEquals(2, count(app.getLinks(ISSUE1, 1)));
	}

	@Test
	public void bannersAreKeptShownAndDroppedFromCaches() throws Exception {
		parse();
		assertNull(app.getOldBannerList());
		app.updateOldBannerList();
		assertEquals(app.getBannerList(), app.getOldBannerList());

		String url = app.getBannerList().get(0).get("image-url");
		ImageView view = new ImageView(app);
		app.downloadAndDisplayImageForView(url, view);
		// The image loads asynchronously; the view has a drawable only once it has been shown.
		Poll.until(() -> view.getDrawable() != null);
		ImageLoader loader = ImageLoader.getInstance();
		assertTrue(loader.getDiscCache().get(url).exists());
		assertFalse(MemoryCacheUtil.findCachedBitmapsForImageUri(url, loader.getMemoryCache()).isEmpty());
		// Removing the banner clears both the disc file and every memory-cached bitmap for that
		// URL.
		app.removeBannerFromCache(url);
		assertFalse(loader.getDiscCache().get(url).exists());
		assertTrue(MemoryCacheUtil.findCachedBitmapsForImageUri(url, loader.getMemoryCache()).isEmpty());
	}

	@Test
	public void unreachableFeedStillEndsParse() throws Exception {
		// With the server down the feed cannot be fetched; restarting it in finally keeps later
		// tests working, since the server is otherwise only started in startServer.
		StubServer.stop();
		try {
			parse();
		} finally {
			StubServer.start();
		}
		// A failed fetch still completes the parse and marks the feed parsed, but stores no issues
		// and no banners.
		assertTrue(app.getFeedParsed());
		assertFalse(app.hasIssues());
		assertNull(app.getBannerList());
	}
}
