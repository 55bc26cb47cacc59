/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteOpenHelper. SQLCipher's native
 * library is built for Android and cannot load on this JVM, so this stand-in hands the work on to
 * android.database.sqlite.SQLiteOpenHelper (real SQLite under Robolectric). The passphrase is
 * taken and not used: the file is NOT encrypted here.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

/**
 * Opens the database file lazily, calling onCreate for a new file and onUpgrade for one older than
 * the version.
 */
public abstract class SQLiteOpenHelper {

	private final android.database.sqlite.SQLiteOpenHelper mHelper;
	private SQLiteDatabase mDatabase;

	public SQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
		mHelper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {

			@Override
			public void onCreate(android.database.sqlite.SQLiteDatabase db) {
				SQLiteOpenHelper.this.onCreate(wrap(db));
			}

			@Override
			public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
				SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
			}
		};
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	/**
	 * The passphrase is not used: the file is not encrypted here.
	 */
	public synchronized SQLiteDatabase getWritableDatabase(String password) {
		return wrap(mHelper.getWritableDatabase());
	}

	/**
	 * The passphrase is not used: the file is not encrypted here.
	 */
	public synchronized SQLiteDatabase getReadableDatabase(String password) {
		return wrap(mHelper.getReadableDatabase());
	}

	private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
		if (mDatabase == null || mDatabase.getAndroidDatabase() != db) {
			mDatabase = new SQLiteDatabase(db);
		}
		return mDatabase;
	}
}
