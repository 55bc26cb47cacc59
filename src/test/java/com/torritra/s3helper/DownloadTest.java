/*
 * Tests issue downloads through MagAppZineApp against StubServer. addIssue writes an issue row
 * whose base path points at the server. Marking the issue purchased starts a background download,
 * which writes its progress to DOWNLOAD_PROGRESS: 101 once isIssueDownloaded is true, 0 when it
 * fails or after a delete. Unpacked files land under getAppFileDir in folders that mirror the
 * remote path. Because the work runs on other threads, the tests poll progress, getDownloading or
 * S3Downloader.isDone, and read analytics events from the log.
 */
package com.torritra.s3helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;

import com.torritra.Poll;
import com.torritra.analytics.GoogleAnalyticWrapper;
import com.torritra.provider.PublicationProvider;
import com.torritra.stubserver.StubServer;
import com.torritra.ui.MagAppZineApp;
import com.torritra.ui.MagAppZineApp.PurchaseStatus;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Issue download through the app and the stand-in server, delete, downloadFile. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * Host and path without the scheme, reused both for remote URLs and for the local folder
	 * layout.
	 */
	private static final String HOST_PATH = "resources.example/production/publications/5838/";
	private static final String BASE = "http://" + HOST_PATH + "samplebrand/android/";
	/**
	 * Path of the January zip below the publication root, both on the server and in the stubs/www
	 * tree read back at the end.
	 */
	private static final String ZIP_PATH = "samplebrand/android/2026-01/full_pages/samplebrand_2026-01_full_pages.zip";

	private MagAppZineApp app;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = (MagAppZineApp) RuntimeEnvironment.getApplication();
	}

	/**
	 * Only the product id and base path are set; the app derives the full-pages URL from the base
	 * path.
	 */
	private void addIssue(String id, String slot) {
		ContentValues values = new ContentValues();
		values.put(PublicationProvider.IssueData.PRODUCT_ID, id);
		values.put(PublicationProvider.IssueData.BASE_PATH, BASE + slot);
		app.getContentResolver().insert(PublicationProvider.IssueData.CONTENT_URI, values);
	}

	private int progress(String id) {
		return app.getIssueData(id).getAsInteger(PublicationProvider.IssueData.DOWNLOAD_PROGRESS);
	}

	/**
	 * The local folder is a top folder named http_ followed by the URL's host and path, ending in
	 * full_pages.
	 */
	private File issueFolder(String slot) {
		return new File(app.getAppFileDir(), "http_/" + HOST_PATH + "samplebrand/android/" + slot + "/full_pages");
	}

	/**
	 * Matches by substring on the JSON-like log text of the analytics tag, looking for the event
	 * action field set to the given action.
	 */
	private static boolean gaLogged(String action) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
			if (item.msg.contains("\"&ea\":\"" + action + "\"")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void purchaseDownloadsAndUnpacksIssueThenDeleteRemovesIt() throws Exception {
		addIssue("issue1", "2026-01");
		app.setPurchaseStatus("issue1", PurchaseStatus.SUCCESSFUL, "", false);
		Poll.until(() -> progress("issue1") == 101);
		assertTrue(app.isIssueDownloaded("issue1"));
		File folder = issueFolder("2026-01");
		String[] names = folder.list();
		assertTrue(names.length > 0);
		for (String name : names) {
			// Every file left in the folder is a non-empty .png, so neither the zip nor a partial
			// file remains beside the pages.
			assertTrue(name, name.endsWith(".png") && new File(folder, name).length() > 0);
		}
		// Waits until the download has left the registry before checking that its analytics event
		// was logged.
		Poll.until(() -> app.getDownloading(app.getFullPagesPath("issue1"), true) == null);
		assertTrue(gaLogged(GoogleAnalyticWrapper.kEventIssueDownload));

		// deleteIssue returns true when it removed a downloaded issue; a second call returns
		// false.
		assertTrue(app.deleteIssue("issue1"));
		assertFalse(folder.exists());
		assertEquals(0, progress("issue1"));
		assertFalse(app.isIssueDownloaded("issue1"));
		assertTrue(gaLogged(GoogleAnalyticWrapper.kEventIssueDeleted));
		assertFalse(app.deleteIssue("issue1"));
	}

	@Test
	public void missingZipLeavesIssueNotDownloaded() throws Exception {
		// No zip exists on the server for the 2026-02 slot, so this download fails.
		addIssue("issue2", "2026-02");
		app.setPurchaseStatus("issue2", PurchaseStatus.SUCCESSFUL, "", false);
		String url = app.getFullPagesPath("issue2");
		Poll.until(() -> app.getDownloading(url, true) == null);
		assertEquals(0, progress("issue2"));
		assertFalse(app.isIssueDownloaded("issue2"));
		String[] left = issueFolder("2026-02").list();
		// The folder may never have been created or may be empty; either case counts.
		assertTrue(left == null || left.length == 0);
		assertFalse(app.deleteIssue("issue2"));
	}

	@Test
	public void partialFileIsResumedUnlessIgnored() throws Exception {
		addIssue("issue1", "2026-01");
		String url = app.getFullPagesPath("issue1");
		Uri uri = Uri.withAppendedPath(PublicationProvider.IssueData.CONTENT_ID_URI_BASE, "issue1");
		// A partial download is kept beside the target as the zip name plus "tmp"; a later
		// download resumes from it.
		File tmp = new File(issueFolder("2026-01"), "samplebrand_2026-01_full_pages.ziptmp");
		tmp.getParentFile().mkdirs();
		// A partial file that is no zip's start: resuming it yields no zip, starting over does
		Files.write(tmp.toPath(), new byte[] { 'b', 'a', 'd' });
		// With the last flag false the partial file is resumed; the second call below passes true
		// so it is ignored and the download starts over.
		S3Downloader resumed = app.queueDownload(url, "issue1", null, false, false);
		resumed.setProgressUri(uri, PublicationProvider.IssueData.DOWNLOAD_PROGRESS);
		Poll.until(resumed::isDone);
		assertEquals(0, progress("issue1"));

		Files.write(tmp.toPath(), new byte[] { 'b', 'a', 'd' });
		S3Downloader fresh = app.queueDownload(url, "issue1", null, false, true);
		fresh.setProgressUri(uri, PublicationProvider.IssueData.DOWNLOAD_PROGRESS);
		Poll.until(fresh::isDone);
		assertEquals(101, progress("issue1"));
		assertFalse(tmp.exists());
	}

	@Test
	public void queuedDownloadIsToldApartFromRunningOne() throws Exception {
		// The number of downloads that run at once is taken to be twice the processor count, so
		// download number threads is left waiting in the queue.
		int threads = Runtime.getRuntime().availableProcessors() * 2;
		S3Downloader[] downloads = new S3Downloader[threads + 1];
		// A server that takes connections and never answers keeps every pool thread on its download
		try (ServerSocket silent = new ServerSocket(0)) {
			String url = "http://localhost:" + silent.getLocalPort() + "/";
			for (int i = 0; i <= threads; i++) {
				if (i == threads) {
					// Just before the last queueDownload, one more download is started through
					// downloadFile.
					app.downloadFile(url + "file.zip", "queued");
				}
				downloads[i] = app.queueDownload(url + i + ".zip", null, null, false);
			}
			// With false, getDownloading finds only running downloads: the first is found, the
			// queued last one is not. With true, queued downloads are found as well.
			assertSame(downloads[0], app.getDownloading(url + "0.zip", false));
			assertNull(app.getDownloading(url + threads + ".zip", false));
			assertSame(downloads[threads], app.getDownloading(url + threads + ".zip", true));
		}
		// The socket is closed on leaving the try block; the test then waits for the last download
		// to end.
		Poll.until(() -> downloads[threads].isDone());
	}

	@Test
	public void downloadFileSavesUnderAppFileDir() throws Exception {
		// The second argument names a folder under getAppFileDir, and the file keeps its remote
		// name.
		app.downloadFile("http://" + HOST_PATH + ZIP_PATH, "saved");
		File saved = new File(app.getAppFileDir(), "saved/samplebrand_2026-01_full_pages.zip");
		Poll.until(saved::exists);
		// The saved file must match byte for byte the zip in the stubs/www tree, resolved from the
		// working directory.
		assertArrayEquals(Files.readAllBytes(new File("stubs/www/production/publications/5838/" + ZIP_PATH).toPath()),
				Files.readAllBytes(saved.toPath()));
	}
}
