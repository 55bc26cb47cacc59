package com.torritra.s3helper;

import android.content.Context;

import com.torritra.ui.MagAppZineApp;
import com.torritra.util.Utils;

import java.io.File;

/**
 * A file of the publication's storage (a URL taken from the feed's base paths) and the issue it
 * belongs to. Its local copy lives under the app's files folder, in a folder made from the URL's
 * folder, the same place MagAppZineApp.downloadFile uses for an empty destination folder.
 */
public class S3Url {
	
	private final String mUrl;
	private final String mProductId;
	
	/**
	 * mazProductId and basePath are accepted as the callers give them; the local place of the
	 * file depends on the URL alone.
	 */
	public S3Url(String url, String productId, String mazProductId, String basePath) {
		
		mUrl = url;
		mProductId = productId;
	}
	
	public String getUrl() {
		
		return mUrl;
	}
	
	public String getProductId() {
		
		return mProductId;
	}
	
	public String getLocalFileName(Context context) {
		
		MagAppZineApp app = (MagAppZineApp) context.getApplicationContext();
		int slash = mUrl.lastIndexOf("/");
		String folder = Utils.ReplaceNonFilePathCharacters(mUrl.substring(0, slash));
		String fileName = mUrl.substring(slash + 1);
		return app.getAppFileDir() + File.separator + folder + File.separator + fileName;
	}
}
