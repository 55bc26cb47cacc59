/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase. SQLCipher's native
 * library is built for Android and cannot load on this JVM, so this stand-in hands the work on to
 * android.database.sqlite (real SQLite under Robolectric). The passphrase is taken and not used:
 * the file is NOT encrypted here.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.SQLException;

/**
 * An open database; a failing statement surfaces as net.sqlcipher.SQLException.
 */
public class SQLiteDatabase {

	/**
	 * On a conflict the old row is deleted and the new one written.
	 */
	public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

	private final android.database.sqlite.SQLiteDatabase mDb;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		mDb = db;
	}

	/**
	 * SQLCipher loads its native libraries here. The SQLite this stand-in hands on to is
	 * Android's own and is already loaded, so there is nothing to load.
	 */
	public static void loadLibs(Context context) {
	}

	android.database.sqlite.SQLiteDatabase getAndroidDatabase() {
		return mDb;
	}

	public void execSQL(String sql) {
		try {
			mDb.execSQL(sql);
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
		try {
			return mDb.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		try {
			return mDb.update(table, values, whereClause, whereArgs);
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		try {
			return mDb.delete(table, whereClause, whereArgs);
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}
}
