package com.torritra.s3helper;

import android.content.ContentValues;
import android.net.Uri;

import com.torritra.analytics.GoogleAnalyticWrapper;
import com.torritra.ui.MagAppZineApp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads one S3Url over HTTP into its local file, run on the app's thread pool.
 * The bytes go to "<local name>tmp" and are renamed to the local name once complete, so a failed
 * download never leaves a half file under the final name. A zip is then unpacked into its folder
 * and removed. Progress (percent, 101 for an unpacked zip, 0 after a failure) is written to the
 * column given with setProgressUri.
 */
public class S3Downloader implements Runnable {
	
	private static final int PROGRESS_FAILED = 0;
	private static final int PROGRESS_COMPLETE = 100;
	private static final int PROGRESS_UNPACKED = 101;
	
	private static final int IO_BUFFER_SIZE = 8 * 1024;
	private static final int TIMEOUT_MS = 30 * 1000;
	
	private final MagAppZineApp mApp;
	private final S3Url mS3Url;
	private final boolean mHelpDownload;
	private final boolean mIgnorePartial;
	
	private Uri mProgressUri = null;
	private String mProgressColumn = null;
	private Uri mNotificationUri = null;
	private int mProgress = -1;
	private volatile boolean mDone = false;
	
	public S3Downloader(MagAppZineApp app, S3Url s3Url, boolean helpDownload, boolean isStream, boolean ignorePartial) {
		
		mApp = app;
		mS3Url = s3Url;
		mHelpDownload = helpDownload;
		mIgnorePartial = ignorePartial;
	}
	
	public S3Url getS3Url() {
		
		return mS3Url;
	}
	
	public boolean isDone() {
		
		return mDone;
	}
	
	/**
	 * The downloader may already be running (or finished) when this is called, so the last
	 * progress reached is written at once.
	 */
	public synchronized void setProgressUri(Uri uri, String column) {
		
		mProgressUri = uri;
		mProgressColumn = column;
		if (mProgress >= 0) {
			
			writeProgress();
		}
	}
	
	public synchronized void setNotificationUri(Uri uri) {
		
		mNotificationUri = uri;
		if (mDone) {
			
			mApp.getContentResolver().notifyChange(uri, null);
		}
	}
	
	@Override
	public void run() {
		
		boolean success = false;
		try {
			File localFile = new File(mS3Url.getLocalFileName(mApp));
			File tmpFile = new File(localFile.getPath() + "tmp");
			localFile.getParentFile().mkdirs();
			if (mIgnorePartial) {
				
				tmpFile.delete();
			}
			if (download(tmpFile) && tmpFile.renameTo(localFile)) {
				
				if (localFile.getName().endsWith(".zip")) {
					
					try {
						unzip(localFile, localFile.getParentFile());
						success = true;
					} finally {
						localFile.delete();
					}
				} else {
					
					success = true;
				}
			}
		} catch (IOException e) {
			success = false;
		} finally {
			String url = mS3Url.getUrl();
			try {
				setProgress(success ? (url.endsWith(".zip") ? PROGRESS_UNPACKED : PROGRESS_COMPLETE) : PROGRESS_FAILED);
				if (success && mHelpDownload == false) {
					
					String eventName = url.endsWith("preview_pages.zip") ? GoogleAnalyticWrapper.kEventPreviewDownload : GoogleAnalyticWrapper.kEventIssueDownload;
					GoogleAnalyticWrapper.getInstance().logEvent(GoogleAnalyticWrapper.kEventCategoryDownload, eventName, mS3Url);
				}
			} finally {
				synchronized (this) {
					
					mDone = true;
				}
			}
		}
	}
	
	/**
	 * Fetches the URL into tmpFile, asking only for the missing bytes when a partial file is
	 * there. A server that ignores the range (200) makes the file start over.
	 */
	private boolean download(File tmpFile) throws IOException {
		
		long existing = tmpFile.exists() ? tmpFile.length() : 0;
		HttpURLConnection connection = (HttpURLConnection) new URL(mS3Url.getUrl()).openConnection();
		InputStream in = null;
		OutputStream out = null;
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if (existing > 0) {
				
				connection.setRequestProperty("Range", "bytes=" + existing + "-");
			}
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				
				existing = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				
				if (code == 416) {
					// The range lies past the partial file's end: start over next time
					tmpFile.delete();
				}
				return false;
			}
			long length = connection.getContentLengthLong();
			long total = length < 0 ? -1 : existing + length;
			long done = existing;
			in = new BufferedInputStream(connection.getInputStream(), IO_BUFFER_SIZE);
			out = new FileOutputStream(tmpFile, existing > 0);
			byte[] buffer = new byte[IO_BUFFER_SIZE];
			int read;
			while ((read = in.read(buffer)) != -1) {
				
				out.write(buffer, 0, read);
				done += read;
				if (total > 0) {
					
					setProgress((int) Math.min(99, done * 100 / total));
				}
			}
			return total < 0 || done == total;
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			connection.disconnect();
		}
	}
	
	private void unzip(File zipFile, File folder) throws IOException {
		
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile), IO_BUFFER_SIZE));
		try {
			byte[] buffer = new byte[IO_BUFFER_SIZE];
			ZipEntry entry;
			int count = 0;
			while ((entry = zis.getNextEntry()) != null) {
				
				count++;
				File file = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int read;
					while ((read = zis.read(buffer)) != -1) {
						
						out.write(buffer, 0, read);
					}
				} finally {
					out.close();
				}
			}
			if (count == 0) {
				// Not a zip (e.g. an error page): nothing to unpack
				throw new IOException("No entries in " + zipFile);
			}
		} finally {
			zis.close();
		}
	}
	
	private synchronized void setProgress(int progress) {
		
		if (progress != mProgress) {
			
			mProgress = progress;
			if (mProgressUri != null) {
				
				writeProgress();
			}
		}
	}
	
	private synchronized void writeProgress() {
		
		if (mProgressUri != null) {
			
			ContentValues values = new ContentValues();
			values.put(mProgressColumn, mProgress);
			mApp.getContentResolver().update(mProgressUri, values, null, null);
		}
		if (mNotificationUri != null) {
			
			mApp.getContentResolver().notifyChange(mNotificationUri, null);
		}
	}
}
