/*
 * Writes an error message to Android's error log under the caller's tag.
 */
package com.zalnolin.mazsdk;

import android.util.Log;

public class CommonLogger {

	public static void logError(String tag, String message) {
		Log.e(tag, message);
	}
}
