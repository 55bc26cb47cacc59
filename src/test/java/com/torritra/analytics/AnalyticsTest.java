/*
 * Tests drive StreamActivity through Robolectric so that MAZAnalytics opens and closes sessions.
 * They then check where the session JSON ends up: posted to StubServer, or written under the
 * mazanalytics directory when there is no network or the post fails. runSession is the shared
 * step, and its random marker lets each test find its own session among bodies and files from
 * other runs. Poll.until waits for the posting done off the main thread. The tests expect
 * StubServer to be running, so the failing-post test restarts it in finally.
 */
package com.torritra.analytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torritra.Poll;
import com.torritra.analytics.MAZAnalytics.EventType;
import com.torritra.stubserver.StubServer;
import com.torritra.ui.MagAppZineApp;
import com.zalnolin.mazsdk.StreamActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** App usage analytics: sessions follow the activities; the JSON goes to the analytics stand-in or to files resent later. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	private final MagAppZineApp app = (MagAppZineApp) RuntimeEnvironment.getApplication();
	/**
	 * The directory where sessions that could not be posted are written; the tests use it to tell
	 * saved, resent and never-saved sessions apart.
	 */
	private final File dir = new File(app.getAppFileDir(), "mazanalytics");

	/** The session a saved file holds; "" while it is still being written. */
	private static String saved(File file) {
		// Each file holds one serialized String, the session JSON, so it is read back as an object
		// stream.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (String) in.readObject();
		} catch (Exception e) {
			// Any failure, such as a stream that ends early, reads as empty, so contains checks on
			// it are false and Poll tries again.
			return "";
		}
	}

	/** Launches StreamActivity, logs an event with a fresh marker in its session, stops it; returns the marker. */
	private String runSession() throws Exception {
		// setup runs the activity up to resumed, which brings the app to the foreground and opens
		// a session.
		ActivityController<StreamActivity> activity = Robolectric.buildActivity(StreamActivity.class).setup();
		assertTrue(app.isAppInForeground());
		// A random marker tells this session's event apart from any other session's in the same
		// run.
		String marker = UUID.randomUUID().toString();
		MAZAnalytics.getInstance().logEvent(EventType.kDeleteIssueEvent, Collections.singletonMap("Issue Id", marker));
		JSONArray sessions = MAZAnalytics.getInstance().getAppJSON().getJSONArray("sessions");
		// The last session is the current one; it must have no end while the activity is still
		// resumed.
		JSONObject last = sessions.getJSONObject(sessions.length() - 1);
		assertFalse(last.has("end"));
		assertTrue(last.getJSONArray("events").toString().contains(marker));
		// Stopping the only activity sends the app to the background, which ends the session and
		// starts its post or save.
		activity.pause().stop();
		assertFalse(app.isAppInForeground());
		return marker;
	}

	@Test
	public void stoppingLastActivityPostsEndedSession() throws Exception {
		StubServer.start();
		String marker = runSession();
		// Wait until the post, made off the main thread, has delivered a body carrying this
		// marker.
		Poll.until(() -> StubServer.analyticsBodies().toString().contains(marker));
		for (String body : StubServer.analyticsBodies()) {
			JSONObject json = new JSONObject(body);
			// Other bodies may be present; only the one with this marker must name the app's
			// package and close its last session with an end.
			if (body.contains(marker)) {
				assertEquals(app.getPackageName(), json.getJSONObject("app").getString("package"));
				JSONArray sessions = json.getJSONArray("sessions");
				assertTrue(sessions.getJSONObject(sessions.length() - 1).has("end"));
			}
		}
		// File.list gives null when the directory does not exist, so a successful post wrote no
		// file.
		assertNull(dir.list());
	}

	@Test
	public void offlineSessionsAreSavedThenResentAndDeleted() throws Exception {
		StubServer.start();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so that it can be restored; a null active network reads as
		// offline.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		String first = runSession();
		String second = runSession();
		File[] files = dir.listFiles();
		// Each of the two offline sessions is saved in a file of its own.
		assertEquals(2, files.length);
		String text = saved(files[0]);
		// Files come in no set order, so the test only checks that the first file holds exactly
		// one of the two markers.
		assertTrue(text.contains(first) ^ text.contains(second));

		// back online, the app coming to the front again resends the saved sessions
		shadowOf(cm).setActiveNetworkInfo(network);
		// A new activity brings the app back to the foreground, which resends the saved files.
		Robolectric.buildActivity(StreamActivity.class).setup();
		// Files are deleted once resent, so an empty directory means both were sent.
		Poll.until(() -> dir.list().length == 0);
		String bodies = StubServer.analyticsBodies().toString();
		assertTrue(bodies.contains(first) && bodies.contains(second));
	}

	@Test
	public void failedPostSavesSessionToFile() throws Exception {
		// With the server down the post fails, so the session has to go to a file.
		StubServer.stop();
		try {
			String marker = runSession();
			// dir.list() is null before the first write, and a file may still be half-written, so
			// the whole condition is rechecked on each poll.
			Poll.until(() -> dir.list() != null && dir.list().length == 1 && saved(dir.listFiles()[0]).contains(marker));
		} finally {
			// Restarted in finally so that later tests find the server up, even if this one times
			// out.
			StubServer.start();
		}
	}
}
