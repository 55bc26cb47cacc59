/*
 * Builds an unencrypted publication.db by hand, with text ids, text prices and some NULL columns,
 * then runs one app start with stored version 0. It checks through content resolver queries that
 * the issue, link and subscription rows reach the provider with prices read as numbers, that the
 * old file is deleted, and that the stored version advances. A second start, against a freshly
 * made old file, must leave that file and the copied rows untouched. createOldDb and rows are the
 * only helpers; the test shares the app and oldFile fields with them.
 */
package com.zalnolin.mazsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.torritra.provider.PublicationProvider;
import com.torritra.ui.MagAppZineApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A start with an old unencrypted publication.db and stored app version 0 copies its rows into
 * the encrypted store once, through OldPublicationProvider and DbMigrationUtils.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

	/**
	 * The application Robolectric made for this test; calling onCreate on it again repeats a start
	 * in the same process.
	 */
	private final MagAppZineApp app = (MagAppZineApp) RuntimeEnvironment.getApplication();
	/**
	 * Resolves to the same file that openOrCreateDatabase writes in createOldDb, so exists()
	 * checks the very database the test builds.
	 */
	private final File oldFile = app.getDatabasePath("publication.db");

	@Test
	public void startMigratesOldDatabaseOnce() {
		// The host's first start found no old file and did not make one.
		assertFalse(oldFile.exists());
		SQLiteDatabase old = createOldDb();
		// Two issues cover both sides of each traced column: a clipping URL and status 2 for i1,
		// NULL and status 0 for i2. The expected rows show '$1.99' read as 1.99 and '2,49 €' as
		// 2.49, while the localized price text is kept unchanged.
		old.execSQL("INSERT INTO issues (_id, issue_name, issue_price, cover_date, base_path, default_clipping_url, purchase_status, issue_localized_price)"
				+ " VALUES ('i1', 'Jan', '$1.99', '2026-01-01', 'http://resources.example/a', 'http://clip.example/1', 2, '$1.99'),"
				+ " ('i2', 'Feb', '2,49 €', '2026-02-01', 'http://resources.example/b', NULL, 0, '2,49 €')");
		// Each link's product_id names one of the issues above; link 8's NULL clipping text comes
		// back as "null" through rows().
		old.execSQL("INSERT INTO links (_id, page, link_url, default_clipping_text, link_name, product_id)"
				+ " VALUES (7, 3, 'http://l.example/7', 'Clip text', 'Link seven', 'i1'), (8, 1, 'http://l.example/8', NULL, 'Link eight', 'i2')");
		old.execSQL("INSERT INTO subscription (_id, subscription_price, purchase_status, subscription_start_date, subscription_localized_price)"
				+ " VALUES ('sub.month', '4,99 €', 2, '2025-12-01', '4,99 €')");
		// Closed before the start so that the migration can open the file and afterwards delete
		// it.
		old.close();
		PersistanceManager.setApplicationVersion(0, app);

		app.onCreate();

		assertFalse(oldFile.exists());
		// With 65 stored, the second start no longer sees version 0, which is what stops a second
		// copy.
		assertEquals(65, PersistanceManager.getApplicationVersion(app));
		// The list comparison depends on order: the provider must return i2 before i1 for a null
		// sort order.
		assertEquals(Arrays.asList("i2|Feb|2.49|2,49 €|null|0", "i1|Jan|1.99|$1.99|http://clip.example/1|2"), rows(PublicationProvider.IssueData.CONTENT_URI,
				"_id", "issue_name", "issue_price", "issue_localized_price", "default_clipping_url", "purchase_status"));
		assertEquals(Arrays.asList("i2|8|1|Link eight|null", "i1|7|3|Link seven|Clip text"), rows(PublicationProvider.LinkData.CONTENT_URI,
				"product_id", "_id", "page", "link_name", "default_clipping_text"));
		assertEquals(Arrays.asList("sub.month|4.99|2|2025-12-01"), rows(PublicationProvider.SubscriptionData.CONTENT_URI,
				"_id", "subscription_price", "purchase_status", "subscription_start_date"));

		// The next start leaves a (new) old file alone: the migration ran once.
		old = createOldDb();
		// Only id and name are set; if this row were copied, the issue count below would read 3.
		old.execSQL("INSERT INTO issues (_id, issue_name) VALUES ('i3', 'Mar')");
		old.close();
		// A second start with the version already advanced: the new file must survive and the
		// provider must still hold exactly the two issues copied before.
		app.onCreate();
		assertTrue(oldFile.exists());
		assertEquals(2, rows(PublicationProvider.IssueData.CONTENT_URI, "_id").size());
	}

	/** The old unencrypted tables, with the columns the migration reads (prices were text). */
	private SQLiteDatabase createOldDb() {
		SQLiteDatabase db = app.openOrCreateDatabase("publication.db", Context.MODE_PRIVATE, null);
		// The untyped columns accept any value; only the columns the migration reads get data in
		// the test.
		db.execSQL("CREATE TABLE issues (_id TEXT PRIMARY KEY, issue_name, issue_description, issue_price TEXT, issue_last_modified, cover_date,"
				+ " base_path, issuelink_url, links_last_modified, table_of_contents, page_offset, is_issue_landscape, issue_deleted,"
				+ " default_clipping_url, default_clipping_text, issue_invalid, resolution_used, download_progress, preview_progress,"
				+ " purchase_status, last_read_page, maz_product_id, issue_localized_price)");
		db.execSQL("CREATE TABLE links (_id INTEGER, page, link_x1, link_y1, link_x2, link_y2, link_height, link_width, link_url, link_type,"
				+ " link_modified, link_created, link_auto_trigger, link_full_screen, link_inline, link_clippings_url, trigger_id, trigger_url,"
				+ " trigger_x1, trigger_y1, trigger_x2, trigger_y2, default_clipping_text, link_name, link_invalid, product_id)");
		db.execSQL("CREATE TABLE subscription (_id TEXT PRIMARY KEY, subscription_price TEXT, free_trial, preferred_free_trial,"
				+ " subscription_invalid, purchase_status, subscription_start_date, subscription_end_date, subscription_localized_price)");
		return db;
	}

	/**
	 * Joins each row's columns with '|' in projection order, e.g. "i1|7|3|Link seven|Clip text".
	 * The first column is read on its own so no leading separator appears; it must not be NULL,
	 * because it seeds the StringBuilder, while later NULLs are appended as "null".
	 */
	private List<String> rows(Uri uri, String... columns) {
		List<String> rows = new ArrayList<String>();
		Cursor c = app.getContentResolver().query(uri, columns, null, null, null);
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder(c.getString(0));
			for (int i = 1; i < columns.length; i++) {
				row.append('|').append(c.getString(i));
			}
			rows.add(row.toString());
		}
		c.close();
		return rows;
	}
}
