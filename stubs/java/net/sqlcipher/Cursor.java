/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.Cursor. SQLCipher's native library is built
 * for Android and cannot load on this JVM, so this stand-in hands all database work on to
 * android.database.sqlite (real SQLite under Robolectric). Not encrypted: see
 * net.sqlcipher.database.SQLiteDatabase.
 */
package net.sqlcipher;

/**
 * A cursor over the rows of a query; usable wherever an android.database.Cursor is expected.
 */
public interface Cursor extends android.database.Cursor {
}
