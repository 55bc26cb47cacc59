package com.torritra.analytics;

import com.torritra.ui.MagAppZineApp;
import com.torritra.util.MiscUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App usage analytics: the sessions the app opens while it is in front and the events logged in
 * them. MagAppZineApp sends getAppJSON() to getServerUrl() when its last activity stops, or saves
 * it with SavetoFile for sendAnalyticsFilesToBackend to send later.
 */
public class MAZAnalytics {

	public enum EventType {
		
		kDeleteIssueEvent("Delete Issue"),
		kIssueDownloadStartedEvent("Issue Download Started");
		
		public final String eventName;
		private EventType(String eventName) {
			this.eventName = eventName;
		}
	}
	
	private static final String SERVER_URL = "http://analytics.example/analytics";
	private static final String DEFAULT_SESSION = "App";
	private static MAZAnalytics mInstance = null;
	
	private final List<Session> mSessions = new ArrayList<Session>();
	
	private static class Session {
		
		final String mId = UUID.randomUUID().toString();
		final String mName;
		final long mStart = System.currentTimeMillis();
		long mEnd = 0;
		final JSONArray mEvents = new JSONArray();
		
		Session(String name) {
			mName = name;
		}
		
		boolean isOpen() {
			return mEnd == 0;
		}
	}
	
	private MAZAnalytics() {
	}
	
	public static synchronized MAZAnalytics getInstance() {
		
		if (mInstance == null) {
			mInstance = new MAZAnalytics();
		}
		return mInstance;
	}
	
	public static String getServerUrl() {
		
		return SERVER_URL;
	}
	
	/** Opens the app session; the ended sessions were sent or saved before the app came back, so they are dropped. */
	public synchronized void createDefaultAppSession() {
		
		Iterator<Session> iterator = mSessions.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().isOpen() == false) {
				iterator.remove();
			}
		}
		mSessions.add(new Session(DEFAULT_SESSION));
	}
	
	/** Ends every open session at endTime, or now when endTime is null. */
	public synchronized void endAllSessions(Date endTime) {
		
		long end = (endTime != null) ? endTime.getTime() : System.currentTimeMillis();
		for (Session session : mSessions) {
			if (session.isOpen()) {
				session.mEnd = end;
			}
		}
	}
	
	/** Records the event with its data and time in the open session (opening the app session if none is open). */
	public synchronized void logEvent(EventType type, Map<String, Object> data) {
		
		Session open = null;
		for (Session session : mSessions) {
			if (session.isOpen()) {
				open = session;
			}
		}
		if (open == null) {
			open = new Session(DEFAULT_SESSION);
			mSessions.add(open);
		}
		try {
			JSONObject event = new JSONObject();
			event.put("name", type.eventName);
			event.put("time", System.currentTimeMillis());
			JSONObject eventData = new JSONObject();
			if (data != null) {
				for (Map.Entry<String, Object> entry : data.entrySet()) {
					eventData.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
				}
			}
			event.put("data", eventData);
			open.mEvents.put(event);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public synchronized JSONObject getAppJSON() {
		
		JSONObject json = new JSONObject();
		try {
			JSONObject app = new JSONObject();
			MagAppZineApp context = MagAppZineApp.getMAZAppContext();
			if (context != null) {
				app.put("package", context.getPackageName());
				app.put("name", context.getAppName());
				app.put("version", MiscUtils.getVersionCode(context));
			}
			app.put("platform", MagAppZineApp.getStatsPrefix());
			json.put("app", app);
			
			JSONArray sessions = new JSONArray();
			for (Session session : mSessions) {
				JSONObject item = new JSONObject();
				item.put("id", session.mId);
				item.put("name", session.mName);
				item.put("start", session.mStart);
				if (session.isOpen() == false) {
					item.put("end", session.mEnd);
				}
				item.put("events", new JSONArray(session.mEvents.toString()));
				sessions.put(item);
			}
			json.put("sessions", sessions);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/** Writes getAppJSON()'s text to file as a String object, which sendAnalyticsFilesToBackend reads back. */
	public void SavetoFile(File file) {
		
		String text = getAppJSON().toString();
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		ObjectOutputStream output = null;
		try {
			output = new ObjectOutputStream(new FileOutputStream(file));
			output.writeObject(text);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (output != null) {
				try { output.close(); } catch (IOException e) { }
			}
		}
	}
}
