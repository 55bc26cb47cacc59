/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.SQLException. SQLCipher's native library is
 * built for Android and cannot load on this JVM, so the stand-in hands the work on to
 * android.database.sqlite and reports a failing statement as this type.
 */
package net.sqlcipher;

/**
 * A statement or query that SQLite refused.
 */
public class SQLException extends RuntimeException {

	public SQLException(String message, Throwable cause) {
		super(message, cause);
	}
}
