/*
 * Saves and reads a single int under APPLICATION_VERSION in the app's default SharedPreferences,
 * and reading returns 0 until a value has been saved.
 */
package com.zalnolin.mazsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PersistanceManager {
	
	public static final String APPLICATION_VERSION = "applicaiton_version";
	
	public static void setApplicationVersion(int value, Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(APPLICATION_VERSION, value); // value to store
		// commit writes synchronously and blocks until the preference is stored.
		editor.commit();
	}
	
	public static int getApplicationVersion(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(APPLICATION_VERSION, 0);
	}
	
}
