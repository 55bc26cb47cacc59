package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for play-services-analytics' GoogleAnalytics, which is not served to this build.
 * Written from its callers (MagAppZineApp); hands out Trackers whose hits are logged with
 * android.util.Log instead of being sent to Google's servers, which this machine cannot reach.
 */
public class GoogleAnalytics {
	static final String TAG = "GoogleAnalytics";

	private static GoogleAnalytics sInstance = null;

	private final Context mContext;

	private GoogleAnalytics(Context context) {
		mContext = context;
	}

	/**
	 * One instance per application: a call from another application (a new host) gets a new one.
	 */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new GoogleAnalytics(app);
		}
		return sInstance;
	}

	/**
	 * Hits are dispatched (logged) as each is sent, so there is no local queue for a period to
	 * apply to; a negative period is refused as the library refuses it.
	 */
	public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
		if (dispatchPeriodInSeconds < 0)
			Log.w(TAG, "Ignoring negative dispatch period " + dispatchPeriodInSeconds);
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	/**
	 * Reads the tracking id from the string named ga_trackingId of the given XML resource. An id
	 * that is no XML resource, or XML without it, gives a tracker without a tracking id, whose
	 * hits are dropped.
	 */
	public Tracker newTracker(int configResId) {
		String trackingId = null;
		Resources res = mContext.getResources();
		try {
			if (!"xml".equals(res.getResourceTypeName(configResId))) {
				Log.w(TAG, "Tracker configuration " + configResId + " is no XML resource");
				return new Tracker(null);
			}
			XmlResourceParser parser = res.getXml(configResId);
			try {
				int type;
				while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
					if (type == XmlPullParser.START_TAG && "string".equals(parser.getName())
							&& "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
						trackingId = parser.nextText().trim();
					}
				}
			} finally {
				parser.close();
			}
		} catch (Resources.NotFoundException | XmlPullParserException | IOException e) {
			Log.w(TAG, "Cannot read tracker configuration " + configResId, e);
		}
		return new Tracker(trackingId);
	}
}
