/*
 * Tests PublicationProvider through the application's ContentResolver: table and single-row URIs,
 * how a caller's selection is confined to the addressed row, default sort orders, change
 * notifications, and opening a version-3 database file. insert asserts that the provider returns
 * the URI it was given. rows reads chosen columns and joins each row's values with ':', so order
 * and content can be compared as one list.
 */
package com.torritra.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.torritra.provider.PublicationProvider.IssueData;
import com.torritra.provider.PublicationProvider.LinkData;
import com.torritra.ui.MagAppZineApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver.NotifiedUri;

/**
 * The encrypted store as the host registered it, through the net.sqlcipher stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicationProviderTest {

	private final MagAppZineApp app = (MagAppZineApp) RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();

	@Test
	public void issuesByTableAndById() {
		// An id containing an apostrophe checks that single-row URIs handle quoting in the id.
		insert(IssueData.CONTENT_URI, "_id", "a'b", "cover_date", "2026-01-01");
		insert(IssueData.CONTENT_URI, "_id", "ab", "cover_date", "2026-03-01");
		insert(IssueData.CONTENT_URI, "_id", "c", "cover_date", "2026-02-01");
		// Default sort: newest cover first (COLLATE LOCALIZED).
		assertEquals(Arrays.asList("ab", "c", "a'b"), rows(IssueData.CONTENT_URI, null, "_id"));

		// %27 is the percent-encoded apostrophe, so this path segment decodes to the id a'b.
		Uri quoted = Uri.parse(IssueData.CONTENT_ID_URI_BASE + "a%27b");
		assertEquals(Arrays.asList("a'b"), rows(quoted, null, "_id"));
		ContentValues paid = new ContentValues();
		paid.put("purchase_status", 2);
		// The caller's OR cannot widen the match beyond the id.
		assertEquals(1, resolver.update(quoted, paid, "1 OR 1", null));
		assertEquals(Arrays.asList("a'b:2", "ab:0", "c:0"), rows(IssueData.CONTENT_URI, "_id ASC", "_id", "purchase_status"));
		// The caller's selection is ANDed with the id. The row's status is now 2, so "= 0" matches
		// nothing and 0 rows change.
		assertEquals(0, resolver.update(quoted, paid, "purchase_status = ?", new String[] { "0" }));
		assertEquals(1, resolver.delete(quoted, "1 OR 1", null));
		// The row is already gone, so a second delete changes nothing and sends no notification.
		assertEquals(0, resolver.delete(quoted, null, null));
		assertEquals(Arrays.asList("ab", "c"), rows(IssueData.CONTENT_URI, null, "_id"));

		// Three inserts, one update, one delete: only changes notify.
		List<NotifiedUri> notified = shadowOf(resolver).getNotifiedUris();
		assertEquals(5, notified.size());
		// The last notification is the delete's, and it is on the single-row URI rather than the
		// table URI.
		assertEquals(quoted, notified.get(4).uri);
		// An unknown path gives a null cursor rather than an exception.
		assertNull(resolver.query(Uri.parse("content://" + PublicationProvider.AUTHORITY + "/nope"), null, null, null, null));
	}

	@Test
	public void linksKeyedByIdAndIssueSortByIssueThenPage() {
		// Link rows are keyed by the pair (_id, product_id), so the same _id may appear under
		// different products.
		insert(LinkData.CONTENT_URI, "_id", 1, "product_id", "p1", "page", 2);
		insert(LinkData.CONTENT_URI, "_id", 2, "product_id", "p2", "page", 1);
		insert(LinkData.CONTENT_URI, "_id", 3, "product_id", "p1", "page", 1);
		insert(LinkData.CONTENT_URI, "_id", 3, "product_id", "p2", "page", 5);
		// Same (_id, product_id) as the previous insert, so it replaces the page-5 row: only p2:4
		// is listed below.
		insert(LinkData.CONTENT_URI, "_id", 3, "product_id", "p2", "page", 4);
		// By default the rows come out with p2 ahead of p1, and pages ascending within each
		// product.
		assertEquals(Arrays.asList("p2:1", "p2:4", "p1:1", "p1:2"), rows(LinkData.CONTENT_URI, null, "product_id", "page"));
	}

	@Test
	public void upgradesVersion3File() {
		// The provider opens its file on first use, so a version-3 file can be put in place first.
		assertFalse(app.getDatabasePath("EncryptedPublication.db").exists());
		// Creates the file under the name the provider opens, before any provider call, so the
		// provider finds this old file.
		SQLiteDatabase old = app.openOrCreateDatabase("EncryptedPublication.db", 0, null);
		// Version-3 tables with only the columns used here; maz_product_id (step 4) is there
		// already, so that step fails and must be skipped.
		old.execSQL("CREATE TABLE issues (_id TEXT PRIMARY KEY, cover_date TEXT, links_last_modified TEXT, maz_product_id TEXT)");
		old.execSQL("CREATE TABLE subscription (_id TEXT PRIMARY KEY)");
		old.execSQL("CREATE TABLE links (_id INTEGER, product_id TEXT, page INTEGER, PRIMARY KEY (_id, product_id))");
		old.execSQL("INSERT INTO issues VALUES ('i1', '2025-01-01', 'x', 'm1')");
		// Marks the file as version 3 so the provider upgrades it when it first opens it.
		old.setVersion(3);
		old.close();

		// The upgrade keeps existing values and adds default_clipping_url, which is null for the
		// old row.
		assertEquals(Arrays.asList("i1:m1:x:null"), rows(IssueData.CONTENT_URI, null, "_id", "maz_product_id", "links_last_modified", "default_clipping_url"));
		// These link and subscription columns are absent from the version-3 tables, so the inserts
		// only succeed because the upgrade added them.
		insert(LinkData.CONTENT_URI, "_id", 1, "product_id", "p", "link_name", "n", "default_clipping_text", "t");
		assertEquals(Arrays.asList("p:n:t"), rows(LinkData.CONTENT_URI, null, "product_id", "link_name", "default_clipping_text"));
		insert(PublicationProvider.SubscriptionData.CONTENT_URI, "_id", "s", "subscription_localized_price", "1,99 €");
	}

	/**
	 * The arguments alternate column name and value. Every value is stored as the text from
	 * String.valueOf, so numbers go in as strings. An odd number of arguments throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void insert(Uri uri, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		assertEquals(uri, resolver.insert(uri, values));
	}

	/**
	 * The first column seeds the StringBuilder, so it must not be null. Null values in later
	 * columns are appended as "null", as in "i1:m1:x:null".
	 */
	private List<String> rows(Uri uri, String sortOrder, String... columns) {
		List<String> rows = new ArrayList<String>();
		Cursor c = resolver.query(uri, columns, null, null, sortOrder);
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder(c.getString(0));
			for (int i = 1; i < columns.length; i++) {
				row.append(':').append(c.getString(i));
			}
			rows.add(row.toString());
		}
		c.close();
		return rows;
	}
}
