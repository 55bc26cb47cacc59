package com.google.android.gms.analytics;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Stand-in for play-services-analytics' Tracker, which is not served to this build. send merges
 * the tracker's own values into the hit and dispatches it by logging it (android.util.Log, tag
 * "GoogleAnalytics", the hit as a JSON object) instead of sending it to Google's servers, which
 * this machine cannot reach. Hits without a tracking id are dropped with a warning.
 */
public class Tracker {
	private final Map<String, String> mValues = new HashMap<String, String>();
	private long mSessionTimeoutMillis = 30 * 60 * 1000L;
	private long mLastHitTime = -1;

	Tracker(String trackingId) {
		set("&tid", trackingId);
	}

	/**
	 * Sets a value sent with every later hit of this tracker; null removes it.
	 */
	public void set(String key, String value) {
		if (value == null) {
			mValues.remove(key);
		} else {
			mValues.put(key, value);
		}
	}

	public void setScreenName(String screenName) {
		set("&cd", screenName);
	}

	/**
	 * A hit sent more than this many seconds after the previous one starts a new session
	 * ("&sc" = "start"); a negative timeout turns sessions off.
	 */
	public void setSessionTimeout(long sessionTimeout) {
		mSessionTimeoutMillis = sessionTimeout < 0 ? -1 : sessionTimeout * 1000L;
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		set("&ate", enabled ? "1" : "0");
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new TreeMap<String, String>(mValues);
		if (params != null) {
			hit.putAll(params);
		}
		if (hit.get("&tid") == null) {
			Log.w(GoogleAnalytics.TAG, "Dropping hit without tracking id: " + new JSONObject(hit));
			return;
		}
		long now = SystemClock.elapsedRealtime();
		if (mSessionTimeoutMillis >= 0 && (mLastHitTime < 0 || now - mLastHitTime > mSessionTimeoutMillis)) {
			hit.put("&sc", "start");
		}
		mLastHitTime = now;
		Log.i(GoogleAnalytics.TAG, new JSONObject(hit).toString());
	}
}
