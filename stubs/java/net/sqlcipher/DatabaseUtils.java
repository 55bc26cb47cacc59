/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.DatabaseUtils. SQLCipher's native library is
 * built for Android and cannot load on this JVM, so the stand-in hands the work on to Android's
 * own database classes.
 */
package net.sqlcipher;

public class DatabaseUtils {

	/**
	 * The text quoted as an SQL string literal, inner quotes doubled: a'b gives 'a''b'.
	 */
	public static String sqlEscapeString(String value) {
		return android.database.DatabaseUtils.sqlEscapeString(value);
	}
}
