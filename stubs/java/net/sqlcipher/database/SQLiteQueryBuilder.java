/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteQueryBuilder. SQLCipher's
 * native library is built for Android and cannot load on this JVM, so this stand-in hands the
 * work on to android.database.sqlite.SQLiteQueryBuilder (real SQLite under Robolectric).
 */
package net.sqlcipher.database;

import android.database.CursorWrapper;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;

/**
 * Builds a SELECT from a table, an appended WHERE part and the query's arguments.
 */
public class SQLiteQueryBuilder {

	private final android.database.sqlite.SQLiteQueryBuilder mBuilder = new android.database.sqlite.SQLiteQueryBuilder();

	public void setTables(String inTables) {
		mBuilder.setTables(inTables);
	}

	public void appendWhere(CharSequence inWhere) {
		mBuilder.appendWhere(inWhere);
	}

	public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
			String groupBy, String having, String sortOrder) {
		try {
			return new QueryCursor(mBuilder.query(db.getAndroidDatabase(), projectionIn, selection, selectionArgs,
					groupBy, having, sortOrder));
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	private static class QueryCursor extends CursorWrapper implements Cursor {

		QueryCursor(android.database.Cursor cursor) {
			super(cursor);
		}
	}
}
