package com.torritra.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.io.File;

/**
 * Read-only provider of the old, unencrypted publication.db, which dbMigration copies into
 * PublicationProvider once and then deletes. The file is never created here: without it every
 * query gives null.
 */
public class OldPublicationProvider extends ContentProvider {

	/**
	 * Has to equal the authority declared for this provider in the manifest.
	 */
	public static final String AUTHORITY = "com.torritra.svcontractor.provider";

	private static final String DATABASE_NAME = "publication.db";

	private static final int ISSUES = 1;
	private static final int SUBSCRIPTIONS = 2;
	private static final int LINKS = 3;

	private final UriMatcher mUriMatcher;

	public OldPublicationProvider() {
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI(AUTHORITY, IssueData.TABLE_NAME, ISSUES);
		mUriMatcher.addURI(AUTHORITY, SubscriptionData.TABLE_NAME, SUBSCRIPTIONS);
		mUriMatcher.addURI(AUTHORITY, LinkData.TABLE_NAME, LINKS);
	}

	@Override
	public boolean onCreate() {
		// The file is opened on each query, only if it exists.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table;
		switch (mUriMatcher.match(uri)) {
			case ISSUES:
				table = IssueData.TABLE_NAME;
				break;
			case SUBSCRIPTIONS:
				table = SubscriptionData.TABLE_NAME;
				break;
			case LINKS:
				table = LinkData.TABLE_NAME;
				break;
			default:
				return null;
		}
		File file = getContext().getDatabasePath(DATABASE_NAME);
		if (!file.exists()) {
			return null;
		}
		final SQLiteDatabase db;
		try {
			db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			return null;
		}
		try {
			Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
			// The database is closed with the cursor, so the caller may delete the file after.
			return new CursorWrapper(cursor) {

				@Override
				public void close() {
					super.close();
					db.close();
				}
			};
		} catch (SQLiteException e) {
			// An old file without this table has nothing to give.
			db.close();
			return null;
		}
	}

	/**
	 * No caller asks for the old rows' types.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * The old file is only read.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("The old publication database is read-only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The old publication database is read-only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The old publication database is read-only");
	}

	public static final class IssueData {

		public static final String TABLE_NAME = "issues";

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		private IssueData() {
		}
	}

	public static final class SubscriptionData {

		public static final String TABLE_NAME = "subscription";

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		private SubscriptionData() {
		}
	}

	public static final class LinkData {

		public static final String TABLE_NAME = "links";

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		private LinkData() {
		}
	}
}
