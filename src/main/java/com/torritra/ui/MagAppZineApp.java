/*
 * Acts as the app-wide hub of a digital-publication reader. On creation it registers itself for
 * activity lifecycle callbacks, opens two preference files, migrates an older database and sets up
 * the stream SDK and the image loader. Most methods read or write issue, subscription and link
 * rows through PublicationProvider content URIs, or read and write the feed-settings file
 * (replaced wholesale on each feed) and the app-state file. Downloads run as S3Downloader jobs on
 * one bounded thread pool and are tracked by URL through weak references, while feed and link
 * parsing report back on the UI thread or clear their own registry entries. Purchase results pass
 * through setPurchaseStatus, which updates rows, may queue the full-pages download and notifies
 * the purchase listener; started and stopped activity counts decide when analytics are sent or
 * saved.
 */
package com.torritra.ui;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.format.Time;
import android.util.Log;
import android.widget.ImageView;

import com.amazonaws.services.s3.AmazonS3Client;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torritra.analytics.GoogleAnalyticWrapper;
import com.torritra.analytics.MAZAnalytics;
import com.torritra.analytics.MAZAnalytics.EventType;
import com.torritra.interfaces.OnParseListener;
import com.torritra.interfaces.OnPurchaseListener;
import com.torritra.parser.IssueFeedHandler;
import com.torritra.parser.LinkFeedHandler;
import com.torritra.provider.PublicationProvider;
import com.torritra.purchases.IabHelper;
import com.torritra.s3helper.AmazonClientManager;
import com.torritra.s3helper.S3Downloader;
import com.torritra.s3helper.S3Url;
import com.torritra.svcontractor.R;
import com.torritra.util.AsyncTask;
import com.torritra.util.MiscUtils;
import com.torritra.util.Utils;
import com.zalnolin.mazsdk.DbMigrationUtils;
import com.zalnolin.mazsdk.PersistanceManager;
import com.zalnolin.mazsdk.StreamSDK;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The instance registers itself as its own lifecycle callback in onCreate and publishes itself
 * through the static getMAZAppContext, so callers that run before onCreate get null from that
 * accessor.
 */
public class MagAppZineApp extends Application implements Application.ActivityLifecycleCallbacks {
	
	/**
	 * The int values are what the purchase_status column holds; the SQL selections in this class
	 * are built by concatenating PurchaseStatus.SUCCESSFUL.value, so changing a value changes both
	 * the stored data and those queries.
	 */
	public enum PurchaseStatus {
		
		UNKNOW(0),
		FAILED(-1),
		INITIATED(1),
		SUCCESSFUL(2);
		
		public final int value;
		private PurchaseStatus(int value) {
			this.value = value;
		}
		
		/**
		 * A linear scan over the constants; any int that matches no constant, such as 5, maps to
		 * UNKNOW instead of throwing. This overload takes an int, so it sits beside the enum's
		 * built-in valueOf(String).
		 */
		public static PurchaseStatus valueOf(int value) {
			for (PurchaseStatus status : PurchaseStatus.values()) {
				if (status.value == value) {
					return status;
				}
			}
			return PurchaseStatus.UNKNOW;
		}
	}
	
	/**
	 * Set once in onCreate and read through getMAZAppContext and by LinkParserTask, which uses it
	 * to reach the content resolver.
	 */
	private static MagAppZineApp mContext = null;
	/**
	 * This file holds the feed-derived settings. setSharedPreferences clears it completely before
	 * writing, so any key stored here that the feed does not resend is lost, including the banner
	 * list and the price map.
	 */
	private static final String ISSUE_FEED_PREFERENCES = MagAppZineApp.class.getSimpleName();
	/**
	 * The app-state file keeps flags, login data, registration ID and print-subscription data, and
	 * survives feed updates because setSharedPreferences never touches it.
	 */
	private static final String APP_PREFERENCES = "MAZPref";
	private static final String FEED_PARSED = "feed_parsed";
	private static final String STREAM_HELP_SHOWN = "streamhelpshown4_8";
	private static final String PROPERTY_REG_ID = "GCMId";
	private static final String PROPERTY_APP_VERSION = "AppVer";
	private static final String LOGIN_INFO_JSON_DATA = "LoginInfoData";
	private static final String PRINT_SUB_INAPP_JSON_DATA = "PrintSubDat";
	private static final String PRINT_SUB_INFO_VALIDATION = "PrintSubValidation";
	private static final String NEXT_VALIDATION_DATE = "NextValidationDate";
	/**
	 * Together with PRINT_SUB_INAPP_PURCHASE_SUCCESSFUL, this flag drives
	 * sendPrintInAppPurchaseDataToServer. The success flag is written by setPurchaseStatus, and
	 * this flag is written only after the server answers with success true.
	 */
	private static final String PRINT_SUB_INAPP_RESULT_SENT_TO_SERVER = "SentPrint";
	private static final String PRINT_SUB_INAPP_PURCHASE_SUCCESSFUL = "printSucc";
	
	/**
	 * An 8 KiB buffer used on both sides of the copy loop in downloadUrlToStream.
	 */
	private static final int IO_BUFFER_SIZE = 8 * 1024;
	
	public static final String DB_KEY = "YOUR_DB_KEY";
	private IabHelper mIabHelper = null;
	private ImageLoader mImageLoader = null;
	private SharedPreferences mIssueFeedSharedPreferences = null;
	private SharedPreferences mAppSharedPreferences = null;
	private static GoogleAnalytics mGaAnalytics;
	private static Tracker mMasterTracker;
	private static Tracker mPreviousTracker;
	
	/**
	 * These counters are never reset, and only their difference matters: isAppInForeground is true
	 * while more activities have started than stopped.
	 */
	private int mCountStopped = 0;
	private int mCountStarted = 0;
	/**
	 * Updated on every pause and stop. getLastActivityStopTime reports it in milliseconds.
	 */
	private Time mLastActivityStopTime = new Time();
	
	private AmazonClientManager mAmazonClientManager = new AmazonClientManager();
	
	/**
	 * Worked sizes: with 4 CPUs the core size is 8 and the maximum is 8; with 2 CPUs the core size
	 * is 4 and the maximum is 5; with 1 CPU the core size is 2 and the maximum is 5.
	 */
	private final static int mNumOfCpus = Runtime.getRuntime().availableProcessors();
	private final static int mCorePoolSize = mNumOfCpus > 0 ? mNumOfCpus * 2 : 2;
	private final static int mMaxPoolSize = mCorePoolSize > 5 ? mCorePoolSize : 5;
	
	private Handler mUIHandler = new Handler();
	/**
	 * The queue capacity equals the maximum pool size. With CallerRunsPolicy, once every thread is
	 * busy and the queue is full, execute or submit runs the task on the calling thread, so
	 * RejectedExecutionException comes only after shutdown. getQueued scans this same queue to
	 * find pending downloads.
	 */
	private BlockingQueue<Runnable> mBlockingQueue = new LinkedBlockingDeque<Runnable>(mMaxPoolSize);
	private ExecutorService mThreadPool = new ThreadPoolExecutor(mCorePoolSize, mMaxPoolSize, 30, TimeUnit.SECONDS, mBlockingQueue, new ThreadPoolExecutor.CallerRunsPolicy());
	
	/**
	 * Keyed by download URL. The weak references let finished downloaders be collected, and
	 * getDownloading prunes stale entries lazily; writes are synchronized on the map itself.
	 */
	private HashMap<String, WeakReference<S3Downloader>> mDownloaderMap = new HashMap<String, WeakReference<S3Downloader>>();
	/**
	 * Keyed by bundle ID. Entries are added and removed by LinkParserTask itself and pruned by
	 * getParserTask when their referent is collected.
	 */
	private HashMap<String, WeakReference<LinkParserTask>> mParserTaskMap = new HashMap<String, WeakReference<LinkParserTask>>();
	public WeakReference<PrintSubscription> printSubTask=null;
	/**
	 * The Future of the running feed parse. It is cleared on the UI thread after the parse
	 * finishes, and parseFeed refuses to start another while it is set and not done.
	 */
	private Future<?> mFeedParserTask = null;
	private OnParseListener mOnParseListener = null;
	
	/**
	 * Maps the purchase data string to the bundle ID it was requested for; a repeated purchase
	 * data string overwrites the earlier bundle ID.
	 */
	public HashMap<String, String> mPurchaseRequests = new HashMap<String, String>();
	private OnPurchaseListener mOnPurchaseListener = null;
	private String mAppDefaultClippingUrl = null;
	private boolean mShouldUpdateLocalizedPrices = false;
	
	private boolean unlockIssuesForPearson = true;
	private boolean queryFromAmazon = true;
	private String mProductIdForAmazon = null;
	/**
	 * Filled by lockPreviousIssues with the IDs of issues it relocks. Nothing in this class clears
	 * it, so repeated calls append duplicates.
	 */
	public ArrayList<String> lockedIssueID = new ArrayList<String>();
	
	//Google Analytics Tracker
	public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }
    /**
     * Filled lazily by getClientTracker under the instance lock, so each TrackerName gets exactly
     * one Tracker.
     */
    HashMap<TrackerName, Tracker> mClientTrackers = new HashMap<TrackerName, Tracker>();
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static MagAppZineApp getMAZAppContext() {
		return mContext;
	}
	
	public String getmProductIdForAmazon()
	{
		return mProductIdForAmazon;
	}
	
	public void setmProductIdForAmazon(String mProductIdForAmazon)
	{
		this.mProductIdForAmazon=mProductIdForAmazon;
	}
	
	public boolean getQueryFromAmazon()
	{
		return queryFromAmazon;
	}
	
	public void setQueryFromAmazon(boolean queryFromAmazon)
	{
		this.queryFromAmazon=queryFromAmazon;
	}
	
	public IabHelper getIABHelper() {
		return mIabHelper;
	}
	
	public void setIABHelper(IabHelper iabHelper) {
		mIabHelper = iabHelper;
	}
	
	
	/*====== Multidex Support ======*/
	@Override
	 protected void attachBaseContext(Context base) {
	     super.attachBaseContext(base);
	     // Installing MultiDex in attachBaseContext loads the secondary dex files before onCreate,
	     // so classes from them can be used from onCreate onward.
	     MultiDex.install(this);
	 }
	/*=========== End =========*/
	
	public PrintSubscription getPrintSubTask()
	{
	       if(printSubTask==null){
	           printSubTask=new WeakReference<PrintSubscription>(new PrintSubscription(this));
	       }
	       return printSubTask.get();

	}
	
	public void setPrintSubTask(PrintSubscription mPrintSubTask)
	{
		printSubTask= new WeakReference<PrintSubscription>(new PrintSubscription(this));
	}
	

	/**
	 * The cursor must already be positioned on an issue row that has a base_path column.
	 */
	public static String getFileUrlWithoutExt(Cursor c, String productId) {
		
		String basePath = c.getString(c.getColumnIndex("base_path"));
		return makeFileUrlWithoutExt(basePath, productId);
	}
	
	/**
	 * Worked example: for basePath a/mag/android/hd and productId p1, slot is hd, "/android" is
	 * found at index 5, slugSuffixString is a/mag and slug is mag, giving
	 * a/mag/android/hd/p1/mag_hd_p1. Without "/android", slug stays empty: x/y with p gives
	 * x/y/p/_y_p.
	 */
	public static String makeFileUrlWithoutExt(String basePath, String productId) {
		String slot = basePath.substring(basePath.lastIndexOf("/") + 1, basePath.length())	;
		int androidSuffix = basePath.indexOf("/android");
		String slug = "";
		if (androidSuffix != -1){
			String slugSuffixString = basePath.substring(0, androidSuffix);
			slug = basePath.substring(slugSuffixString.lastIndexOf("/") + 1, slugSuffixString.length());
		}
		return basePath + "/" + productId + "/" + slug + "_" + slot + "_" + productId;
	}
	
	/**
	 * Looks up the issue row by _id and returns its maz_product_id. The result is null when there
	 * is no matching row or the cursor is null.
	 */
	public String getMAZProductId(String bundleID) {
		String uuid = null;
		Uri uri = PublicationProvider.IssueData.CONTENT_URI;
		Cursor cursor = getContentResolver().query(uri, null, "_id = ?", new String[] { String.valueOf(bundleID) }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					uuid = cursor.getString(cursor.getColumnIndex("maz_product_id"));
				}
			} finally {
				cursor.close();
			}
		}
		return uuid;
	}
	
	/**
	 * Uses the same slot and slug rules as makeFileUrlWithoutExt. For example, a/mag/android/hd
	 * gives com.torritra.mag.hd, and a path without "/android" gives an empty slug between the two
	 * dots.
	 */
	public static String constructMAZProductId(String basePath) {
		String slot = basePath.substring(basePath.lastIndexOf("/") + 1, basePath.length())	;
		int androidSuffix = basePath.indexOf("/android");
		String slug = "";
		if (androidSuffix != -1){
			String slugSuffixString = basePath.substring(0, androidSuffix);
			slug = basePath.substring(slugSuffixString.lastIndexOf("/") + 1, slugSuffixString.length());
		}
		return "com.torritra."+ slug + "." + slot;
	}
	
	public static String getStatsPrefix() {
    	
    	return "android";
    }

	/**
	 * The order matters here: callbacks are registered and mContext and both preference files are
	 * set before dbMigration. The migration then runs before the stream SDK and image loader are
	 * initialised.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(this);
		
		mContext = this;
		mIssueFeedSharedPreferences = getSharedPreferences(ISSUE_FEED_PREFERENCES, Context.MODE_PRIVATE);
		mAppSharedPreferences = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		
		dbMigration(mContext);
		
		//Initialize Stream SDK
		List<String> hashTagsList = Utils.getTagsFromText("#samplebrand,#business,#reference");
		StreamSDK.ConfigurationBuilder sdkConfigBuilder = new StreamSDK.ConfigurationBuilder(this.getApplicationContext())
				.setAPIKey("YOUR_STREAM_SDK_API_KEY")
				.setBrand("samplebrand")
				.setBrandName("Sample Brand")
				.setBrandIconResourceId(getApplicationInfo().icon)
				.setDefaultSuggestedHashtags(hashTagsList);
		
		StreamSDK.Configuration sdkConfig = sdkConfigBuilder.build();
		StreamSDK.init(sdkConfig);
		
		// LIFO processing serves the newest image requests first. The disc cache is capped at 20
		// MB, and only one size of each image is kept in the memory cache.
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this)
			.tasksProcessingOrder(QueueProcessingType.LIFO).discCacheSize(20 * 1024 * 1024).denyCacheImageMultipleSizesInMemory()
			;
		ImageLoaderConfiguration iLconfig = config.build();
		ImageLoader.getInstance().init(iLconfig);
		mImageLoader = ImageLoader.getInstance();
	}
	
	public AmazonS3Client getS3Client() {
		
		return mAmazonClientManager.getS3Client();
	}
	
	/**
	 * The update goes to the issue's ID URI and counts as success only when exactly one row
	 * changed; an unknown productId returns false.
	 */
	public boolean setLastReadPage(String productId, int lastReadPage) {
		
		Uri uri = Uri.withAppendedPath(PublicationProvider.IssueData.CONTENT_ID_URI_BASE, productId);
		ContentValues values = new ContentValues();
		values.put("last_read_page", lastReadPage);
		int updateCount = getContentResolver().update(uri, values, null, null);
		return (updateCount==1);
	}
	
	public void setPurchaseItem (String bundleId, String purchaseData) {
		
		mPurchaseRequests.put(purchaseData, bundleId);
	}
	
	public String getPurchaseItem(String purchaseData) {
		
		return mPurchaseRequests.get(purchaseData);
	}

	/**
	 * True when the issue table has at least one row, whatever its purchase or download state.
	 */
	public boolean hasIssues() {
		
		Cursor cursor = getContentResolver().query(PublicationProvider.IssueData.CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			try{
				if (cursor.getCount() > 0) {
					return true;
				}
			}finally {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * A subscription counts only when Utils.isSubscriptionAvailable accepts its ID and that ID is
	 * also among the stored valid IDs. The valid list is read once before the cursor loop.
	 */
	public boolean hasSubscriptions() {
		
		Cursor cursor = getContentResolver().query(PublicationProvider.SubscriptionData.CONTENT_URI, null, null, null, null);
		String productID;
		ArrayList<String> validSubList = retrieveValidSubscriptionIDList();
		if(cursor !=null){
			try {
				if (cursor.moveToFirst()) {
					do{
						productID = cursor.getString(cursor.getColumnIndex("_id"));
						if(Utils.isSubscriptionAvailable(productID) && validSubList.contains(productID)){
							return true;
						}
					}while(cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		return false;
	}

	/*this method returns a list of valid subscription ids*/
	public ArrayList<String> retrieveValidSubscriptionIDList(){
		ArrayList<String> subscriptionIds = new ArrayList<String>();
		SharedPreferences prefs;
		prefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName()+"subscriptionIdList", Context.MODE_PRIVATE);			
		HashMap<String,String> map = (HashMap<String,String>)prefs.getAll();
		for(String key:map.keySet()){
			subscriptionIds.add(map.get(key));
		}
		return subscriptionIds;
	}

	/**
	 * Returns null instead of an empty list, so callers must check for null; when rows exist, the
	 * list holds every issue _id.
	 */
	public List<String> getIssuesProductIdList() {
		
		Cursor cursor = getContentResolver().query(PublicationProvider.IssueData.CONTENT_URI, null, null, null, null);
		List<String> productidList = null;
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					productidList = new ArrayList<String>();
					do {
						String productID = cursor.getString(cursor.getColumnIndex("_id"));
						productidList.add(productID);
					} while(cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}		
		
		if (productidList != null && productidList.isEmpty()) {
			productidList = null;
		}
		
		return productidList;
	}

	/**
	 * Only IDs that pass Utils.isSubscriptionAvailable are kept. If rows exist but all are
	 * filtered out, the emptiness check turns the empty list into null.
	 */
	public List<String> getSubscriptionProductIdList() {

		Cursor cursor = getContentResolver().query(PublicationProvider.SubscriptionData.CONTENT_URI, null, null, null, null);
		List<String> productidList = null;
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					productidList = new ArrayList<String>();
					do {
						String productID = cursor.getString(cursor.getColumnIndex("_id"));
						if(Utils.isSubscriptionAvailable(productID)){
							productidList.add(productID);
						}

					} while(cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}		

		if (productidList != null && productidList.isEmpty()) {
			productidList = null;
		}

		return productidList;
	}

	/**
	 * An empty end date means open-ended, and counts as active. Otherwise the end date and
	 * Utils.getCurrentDate are compared as strings, so an end date equal to or sorting after
	 * today's string counts as active.
	 */
	public boolean hasSubscriptionPurchased() {
		
		Uri uri = PublicationProvider.SubscriptionData.CONTENT_ID_URI_BASE;
		Cursor cursor = getContentResolver().query(uri, null, "purchase_status = " + PurchaseStatus.SUCCESSFUL.value, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						String subEndDate = cursor.getString(cursor.getColumnIndex("subscription_end_date"));
						if (subEndDate.isEmpty() || subEndDate.compareTo(Utils.getCurrentDate()) >= 0) {
							return true;
						}
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Applies the same active test as hasSubscriptionPurchased, but only to successful rows whose
	 * _id equals productId.
	 */
	public boolean hasSubscriptionProductIdPurchased(String productId) {
		
		Uri uri = PublicationProvider.SubscriptionData.CONTENT_ID_URI_BASE;
		Cursor cursor = getContentResolver().query(uri, null, "purchase_status = " + PurchaseStatus.SUCCESSFUL.value, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						String dbProductId = cursor.getString(cursor.getColumnIndex("_id"));
						if (productId.equals(dbProductId)) {
							String subEndDate = cursor.getString(cursor.getColumnIndex("subscription_end_date"));
							if (subEndDate.isEmpty() || subEndDate.compareTo(Utils.getCurrentDate()) >= 0) {
								return true;
							}
						}
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		return false;
	}
	
	/**
	 * The update targets an existing row only; with no row for productId, nothing is written and
	 * nothing is inserted.
	 */
	public void setSubscriptionLocalizedPrice(String productId, String localizedPrice) {

		Uri uri = Uri.withAppendedPath(PublicationProvider.SubscriptionData.CONTENT_ID_URI_BASE, productId);
		ContentValues cv = new ContentValues();
		cv.put("subscription_localized_price", localizedPrice);

		getContentResolver().update(uri, cv, null, null);
	}
	
	/**
	 * Takes the end date of the first successful row the provider returns. An empty string comes
	 * back both when no successful row exists and when that row is open-ended.
	 */
	public String getSubscriptionEndDate() {

		String subEndDate = "";
		Uri uri = PublicationProvider.SubscriptionData.CONTENT_ID_URI_BASE;
		Cursor cursor = getContentResolver().query(uri, null, "purchase_status = " + PurchaseStatus.SUCCESSFUL.value, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					subEndDate = cursor.getString(cursor.getColumnIndex("subscription_end_date"));
				}
			} finally {
				cursor.close();
			}
		}
		return subEndDate;
	}
	
	/**
	 * A linear scan of every subscription row comparing _id; the result is false when the table is
	 * empty or the cursor is null.
	 */
	public boolean isSubscriptionItem(String productId) {
		
		Cursor cursor = getContentResolver().query(PublicationProvider.SubscriptionData.CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						String subId = cursor.getString(cursor.getColumnIndex("_id"));
						if (subId.equals(productId)) {
							return true;
						}
					} while (cursor.moveToNext());
				}
			}finally {
				cursor.close();
			}
		}	
		return false;
	}
	
	/**
	 * Makes sure a subscription row with this _id exists, so that a later update through the ID
	 * URI has a row to change; the inserted row carries only _id.
	 */
	private void fixSubscriptions(String subId) {
		
		Cursor cursor = getContentResolver().query(PublicationProvider.SubscriptionData.CONTENT_URI, null, "_id = ?", new String[] { String.valueOf(subId) }, null);
		if (cursor != null) {
			try {
				int count = cursor.getCount();
				if (count <= 0) {
					ContentValues values = new ContentValues();
					values.put("_id", subId);
					getContentResolver().insert(PublicationProvider.SubscriptionData.CONTENT_URI, values);
				}
			} finally {
				cursor.close();
			}
		}
	}
	
	/**
	 * Works as an upsert: it updates the row by _id and inserts when no row changed. The productId
	 * is also committed to the RenamedSubscription preferences before the database write, and the
	 * free-trial fields are reset to not preferred and empty.
	 */
	public void storeRenamedSubscription(String productId, String subsPrice ) {

		ContentValues values=new ContentValues();

		values.put("_id", productId);
		values.put("subscription_price", subsPrice);
		values.put("subscription_invalid", 0);
		values.put("preferred_free_trial",false);
		values.put("free_trial","");

		//write productId in preferences
		SharedPreferences sharedPref = getSharedPreferences("RenamedSubscription", 0);
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		prefEditor.putString("productId",productId);
		prefEditor.commit();

		String where = "_id= ?";
		int status = getContentResolver().update(PublicationProvider.SubscriptionData.CONTENT_URI, values, where, new String[] { String.valueOf(productId) });
		if (status <= 0) { //Inserts if no rows are updated
			getContentResolver().insert(PublicationProvider.SubscriptionData.CONTENT_URI, values);
		}
	}
	
	/**
	 * Picks one of three targets: the print-subscription row, a subscription row or an issue row.
	 * A null or empty bundleID does nothing at all, not even notifying the listener.
	 */
	public void setPurchaseStatus(String bundleID, PurchaseStatus status, String subStartDate, boolean isRestoring) {
		
		if (bundleID != null && !bundleID.isEmpty()) {
			Uri uri = Uri.EMPTY;
			String where = null;
			String[] whereArgs = null;
			ContentValues values = new ContentValues();
			// The special product ID maps onto the PRODUCT_ID_PRINT_SUB row, and fixSubscriptions
			// runs first so that the update below has a row. On success, the flag is committed
			// before sendPrintInAppPurchaseDataToServer runs, because that method checks this flag
			// first.
			if (bundleID.equalsIgnoreCase("@kPrintSubscriberInAppProductID@")) {
				
				uri = Uri.withAppendedPath(PublicationProvider.SubscriptionData.CONTENT_ID_URI_BASE, PublicationProvider.SubscriptionData.PRODUCT_ID_PRINT_SUB);
				values.put("purchase_status", status.value);
				fixSubscriptions(PublicationProvider.SubscriptionData.PRODUCT_ID_PRINT_SUB);
				
				if (status.value == PurchaseStatus.SUCCESSFUL.value) {
					
					Editor edit = mAppSharedPreferences.edit();
					edit.putBoolean(PRINT_SUB_INAPP_PURCHASE_SUCCESSFUL, true);
					edit.commit();
					
					// Send the stored print subscription data to the server
					sendPrintInAppPurchaseDataToServer();
				}
			} else if (isSubscriptionItem(bundleID)) {
				
				// A missing start date defaults to the current date, and the end date is cleared,
				// so the subscription becomes open-ended.
				if (subStartDate == null || subStartDate.isEmpty()) {

					subStartDate =  Utils.getCurrentDate();
				}
				
				uri = Uri.withAppendedPath(PublicationProvider.SubscriptionData.CONTENT_ID_URI_BASE, bundleID);
				values.put("purchase_status", status.value);
				values.put("subscription_start_date", subStartDate);
				values.put("subscription_end_date", "");
				
				where = "purchase_status != " + status.value + " OR " + "subscription_start_date > ?";
				whereArgs = new String[] { subStartDate };
			} else {
				
				// A new successful issue purchase queues the full-pages zip at once and ties the
				// downloader's progress to the download_progress column of the issue row; a
				// restore marks the issue but does not start a download.
				uri = Uri.withAppendedPath(PublicationProvider.IssueData.CONTENT_ID_URI_BASE, bundleID);
				values.put("purchase_status", status.value);
				if (status == PurchaseStatus.SUCCESSFUL && isRestoring == false) {
					
					String coverUrl = getFullPagesPath(bundleID);
					S3Downloader downloader = queueDownload(coverUrl, bundleID, null, false);
					if (downloader != null) {
						downloader.setProgressUri(uri, "download_progress");
						downloader.setNotificationUri(uri);
					}
				}
			}
			
			// In the print and issue branches where stays null, so the update applies to the ID
			// URI unconditionally. The listener is told about the purchase, and on restores also
			// about the restore, whatever the update count.
			getContentResolver().update(uri, values, where, whereArgs);
			if (mOnPurchaseListener != null) {
				
				mOnPurchaseListener.onPurchaseComplete(bundleID);
				if (isRestoring) {
					mOnPurchaseListener.onRestoreComplete(bundleID);
				}
			}
		}
	}
	
	public void setStreamHelpShown() {
		
		Editor edit = mAppSharedPreferences.edit();
		edit.putBoolean(STREAM_HELP_SHOWN, true);
		edit.commit();
	}
	
	/**
	 * True until setStreamHelpShown has committed the flag.
	 */
	public boolean getShouldShowStreamHelp() {
		
		return !mAppSharedPreferences.getBoolean(STREAM_HELP_SHOWN, false);
	}
	
	/**
	 * Nothing happens unless the print purchase succeeded. If the result was already sent, any
	 * leftover JSON is removed; otherwise the stored JSON is posted on a new thread.
	 */
	public void sendPrintInAppPurchaseDataToServer() {
		
		// Only proceed once the print in-app purchase has succeeded
		boolean isPrintInAppPurchaseSuccessful = mAppSharedPreferences.getBoolean(PRINT_SUB_INAPP_PURCHASE_SUCCESSFUL, false);
		if (isPrintInAppPurchaseSuccessful == true) {
			
			boolean isPrintInAppPurchaseSentToServer = mAppSharedPreferences.getBoolean(PRINT_SUB_INAPP_RESULT_SENT_TO_SERVER, false);
			if (isPrintInAppPurchaseSentToServer == true) {
				
				// Delete PRINT_SUB_INAPP_JSON_DATA from App Preferences File...if its present
				if (mAppSharedPreferences.contains(PRINT_SUB_INAPP_JSON_DATA) == true) {
					
					putPrintSubscriptionInAppData(null);
				}
				
			} else {
				// Try to Send data to server...!
				if (mAppSharedPreferences.contains(PRINT_SUB_INAPP_JSON_DATA) == true) {
					
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							
							// Both background threads of this class lock the same preferences
							// object, and the sent flag is read again inside the lock. Two calls
							// in a row therefore cannot both post once the first one has
							// succeeded.
							synchronized (mAppSharedPreferences) {

								boolean isSent = mAppSharedPreferences.getBoolean(PRINT_SUB_INAPP_RESULT_SENT_TO_SERVER, false);
								if (isSent == false) {
									String printInAppStoreString = mAppSharedPreferences.getString(PRINT_SUB_INAPP_JSON_DATA, null);
									JSONObject printInAppJSONToBack = null;
									
									if (printInAppStoreString != null) {
										
										try {
											printInAppJSONToBack = new JSONObject(printInAppStoreString);
										} catch (Exception e) { }
									}
									
									// An absent, unparseable or empty JSON object posts nothing
									// and leaves the flags unchanged, so a later call tries again.
									if (printInAppJSONToBack != null && printInAppJSONToBack.length() != 0) {
										
										DefaultHttpClient httpclient = new DefaultHttpClient();
										String printSubUrl = "http://subscriptions.example/subscribers/post_order";
										
										HttpPost httppostreq = new HttpPost(printSubUrl);

										StringEntity se = null;
										try {
											se = new StringEntity(printInAppJSONToBack.toString());
										} catch (UnsupportedEncodingException e1) {
											e1.printStackTrace();
										}

										//Set some headers to inform server about the type of the content   
										se.setContentType("application/json;charset=UTF-8");
										se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,"application/json;charset=UTF-8"));
										httppostreq.setEntity(se);
										
										try {
											HttpResponse httpresponse = httpclient.execute(httppostreq);
											InputStream inputstream = httpresponse.getEntity().getContent();
											Header contentencoding = httpresponse.getFirstHeader("Content-Encoding");
											// A gzip-encoded reply is unwrapped before it is read
											// as text.
											if(contentencoding != null && contentencoding.getValue().equalsIgnoreCase("gzip")) {
												inputstream = new GZIPInputStream(inputstream);
											}
											String resultstring = Utils.convertStreamToString(inputstream);
											inputstream.close();
											
											if (resultstring != null && resultstring.length() > 0) {
												
												System.out.print(resultstring + "\n\n" + httppostreq.toString().getBytes());
												JSONObject jsonResult = null;
												try{
													jsonResult = new JSONObject(resultstring);
												} catch (Exception e) { }
												
												if (jsonResult != null) {
													
													// Parse JSON for on success flag & update the status here
													boolean hasSuccess = false;
													// Only a reply with success equal to true sets the
													// sent flag and removes the stored JSON, in a single
													// commit. Any other reply or exception keeps the
													// data for the next attempt.
													if (jsonResult.has("success") && jsonResult.getBoolean("success") == true) {
														hasSuccess = true;
													}
													
													if (hasSuccess == true) {
														
														Editor edit = mAppSharedPreferences.edit();
														edit.putBoolean(PRINT_SUB_INAPP_RESULT_SENT_TO_SERVER, true);
														edit.remove(PRINT_SUB_INAPP_JSON_DATA);
														edit.commit();
													}
												}												
											}
										} catch (Exception e){
											//Exception can occur if there is no internet connection
										}
									}
								}
							}
						}
					});
					thread.start();
				}
			}
		}
	}
	
	/**
	 * Posts the stored validation JSON to the status endpoint on a background thread, holding the
	 * same preferences lock as the purchase upload. Nothing is posted when no validation data is
	 * stored.
	 */
	public void validPrintSubscription() {
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				synchronized (mAppSharedPreferences) {

					JSONObject printInAppJSONToBack = null;
					String printInAppStoreString = mAppSharedPreferences.getString(PRINT_SUB_INFO_VALIDATION, null);
					if (printInAppStoreString != null) {
						
						try {
							
							printInAppJSONToBack = new JSONObject(printInAppStoreString);
						} catch (Exception e) { }
					}
					
					if (printInAppJSONToBack != null && printInAppJSONToBack.length() != 0) {
						
						DefaultHttpClient httpclient = new DefaultHttpClient();
						String printSubUrl = "http://subscriptions.example/subscribers/status";
						
						HttpPost httppostreq = new HttpPost(printSubUrl);

						StringEntity se = null;
						try {
							se = new StringEntity(printInAppJSONToBack.toString());
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}

						//Set some headers to inform server about the type of the content   
						se.setContentType("application/json;charset=UTF-8");
						se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,"application/json;charset=UTF-8"));
						httppostreq.setEntity(se);
						
						try {
							HttpResponse httpresponse = httpclient.execute(httppostreq);
							InputStream inputstream = httpresponse.getEntity().getContent();
							Header contentencoding = httpresponse.getFirstHeader("Content-Encoding");
							if(contentencoding != null && contentencoding.getValue().equalsIgnoreCase("gzip")) {
								inputstream = new GZIPInputStream(inputstream);
							}
							String resultstring = Utils.convertStreamToString(inputstream);
							inputstream.close();
							
							if (resultstring != null && resultstring.length() > 0) {
								
								System.out.print(resultstring + "\n\n" + httppostreq.toString().getBytes());
								JSONObject jsonResult = null;
								try{
									jsonResult = new JSONObject(resultstring);
								} catch (Exception e) { }
								
								if (jsonResult != null) {
									String dateExpected = "";
									
									// The decision needs both keys. When both are empty, the
									// stored validation data and the next date are removed and the
									// print row is closed with a distant-past start and the
									// previous day as end date. Any other values schedule the next
									// validation date. A reply missing either key changes nothing.
									if (jsonResult.has("enddate") && jsonResult.has("startdate")) {
										if (jsonResult.getString("enddate").equals("") && jsonResult.getString("startdate").equals("")) {
											
											putPrintSubInfoForValidation(null);
											String start = Utils.getDistantPastDate();
											String end = Utils.getPreviousDate();
											
											dateForPrintSubValidation(null);
											setSubscriptionExpired(PublicationProvider.SubscriptionData.PRODUCT_ID_PRINT_SUB, start, end);
											
										} else {
											
											dateExpected = Utils.getNextValidationDate();
											dateForPrintSubValidation(dateExpected);
										}
									}
								}												
							}
						} catch (Exception e){
							//Exception can occur if there is no internet connection
						}
					}					
				}
			}
		});
		thread.start();
	}
	

	
	/**
	 * Despite the name, the row keeps purchase_status SUCCESSFUL and only gains an end date;
	 * hasSubscriptionPurchased then treats it as inactive once that end date sorts before today.
	 * The start date is written only when the row has none, or when the query finds no row.
	 */
	public boolean setSubscriptionExpired(String bundleId, String startDate, String endDate) {
		
		int updateCount = 0;
		Uri uri = Uri.withAppendedPath(PublicationProvider.SubscriptionData.CONTENT_ID_URI_BASE, bundleId);
		ContentValues values = new ContentValues();
		
		if (startDate != null && startDate.isEmpty() == false) {
			
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						
						String dbStartDate = cursor.getString(cursor.getColumnIndex("subscription_start_date"));
						if (dbStartDate == null || dbStartDate.isEmpty()) {
							values.put("subscription_start_date", startDate);
						}
					} else {
						
						values.put("subscription_start_date", startDate);
					}
				} finally {

					cursor.close();
				}
			}
		}
		
		values.put("purchase_status", PurchaseStatus.SUCCESSFUL.value);
		values.put("subscription_end_date", endDate);
		
		// The result is true only when exactly one row changed, but observers of the URI are
		// notified either way.
		updateCount = getContentResolver().update(uri, values, null, null);
		getContentResolver().notifyChange(uri, null);
		
		return (updateCount==1);
	}
	
	/**
	 * Only the first successful subscription row the provider returns is used. Issues with a cover
	 * date on or after its start, and on or before its end when one is set, become SUCCESSFUL. If
	 * that unlocks nothing and the row is not the print subscription, one earlier issue date is
	 * unlocked instead.
	 */
	public void unlockIssues() {

		Uri uri = PublicationProvider.SubscriptionData.CONTENT_URI;
		Cursor cursor = getContentResolver().query(uri, null, "purchase_status = " + PurchaseStatus.SUCCESSFUL.value, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					String start = cursor.getString(cursor.getColumnIndex("subscription_start_date"));
					String end = cursor.getString(cursor.getColumnIndex("subscription_end_date"));
					String id = cursor.getString(cursor.getColumnIndex("_id"));
					
					if (start != null && start.isEmpty() == false) {

						ContentValues values = new ContentValues();
						values.put("purchase_status", PurchaseStatus.SUCCESSFUL.value);

						// Cover dates are compared against the subscription dates as strings by
						// SQL, so both must use the same sortable format for the range to be
						// correct.
						String where = "purchase_status != " + PurchaseStatus.SUCCESSFUL.value + " AND " + "cover_date >= ?";
						List<String> whereArgs = new ArrayList<String>();
						whereArgs.add(start);

						if (end != null && end.isEmpty() == false) {
							where += " AND " + "cover_date <= ?";
							whereArgs.add(end);
						}
						Log.d("MAZ", "Unlock where: " + where);
						int unlockedIssues = getContentResolver().update(PublicationProvider.IssueData.CONTENT_URI, values, where, whereArgs.toArray(new String[whereArgs.size()]));
						
						if (id.equals(PublicationProvider.SubscriptionData.PRODUCT_ID_PRINT_SUB) == false && unlockedIssues == 0)
						{
							unlockOnePreviousIssue(start);
						}
					}
				}
			} finally {
				cursor.close();
			}
		}
	}
	
	/**
	 * Takes the cover date of the first issue the provider returns with a cover date before start.
	 * The query gives no sort order, so which earlier date is chosen depends on the provider's
	 * default order. An empty or missing date ends the method.
	 */
	private void unlockOnePreviousIssue(String start) {
		
		String coverDate = null;
		
		Uri uri = PublicationProvider.IssueData.CONTENT_URI;
		Cursor cursor = getContentResolver().query(uri, null, "cover_date < ?", new String[] { String.valueOf(start) }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					coverDate = cursor.getString(cursor.getColumnIndex("cover_date"));
				}
				if (coverDate == null || coverDate.isEmpty()) {
					
					return;
				}
			} finally {
				cursor.close();
			}
		}
		
		// Every issue sharing that cover date is marked SUCCESSFUL one by one through its ID URI.
		// An issue with an empty _id stops the loop early.
		cursor = getContentResolver().query(uri, null, "cover_date = ?", new String[] { String.valueOf(coverDate) }, null);
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				do {
					String productId = cursor.getString(cursor.getColumnIndex("_id"));
					if (productId.isEmpty()) {
						return;
					}
					
					uri = Uri.withAppendedPath(PublicationProvider.IssueData.CONTENT_ID_URI_BASE, productId);
					ContentValues values = new ContentValues();
					values.put("purchase_status", PurchaseStatus.SUCCESSFUL.value);
					
					getContentResolver().update(uri, values, null, null);
					
				} while (cursor.moveToNext());
			} finally {
				cursor.close();
			}
		}
	}
	
	/**
	 * First records the IDs of successful issues dated before start, then resets exactly those
	 * issues to UNKNOW with the same selection. Recording must come first, because after the
	 * update the query would match nothing.
	 */
	public void lockPreviousIssues(String start) {

		Uri issueUri = PublicationProvider.IssueData.CONTENT_URI;
		Cursor cursor = getContentResolver().query(issueUri, null, "purchase_status == " + PurchaseStatus.SUCCESSFUL.value + " AND " + "cover_date < ?", new String[] { String.valueOf(start) }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						String productId = cursor.getString(cursor.getColumnIndex("_id"));
							
						if (productId.isEmpty() == false) {
							
							lockedIssueID.add(productId);
						}
					}while (cursor.moveToNext());
					
				}
			} finally {
				cursor.close();
			}
		}
		ContentValues values = new ContentValues();
		values.put("purchase_status", PurchaseStatus.UNKNOW.value);

		String where = "purchase_status == " + PurchaseStatus.SUCCESSFUL.value + " AND " + "cover_date < ?";

		Log.d("MAZ", "Subscriber Lock where: " + where);
		Uri uri = PublicationProvider.IssueData.CONTENT_URI;
		getContentResolver().update(uri, values, where, new String[] { String.valueOf(start) });
		
		unlockIssuesForPearson = false;
		
		getContentResolver().notifyChange(uri, null);
	}
	
	/**
	 * Returns the start date of the first successful subscription only when that row is
	 * open-ended, meaning its end date is empty; a dated end or no successful row returns null.
	 */
	public String getPurchasedSubscriptionDate() {

		Uri uri = PublicationProvider.SubscriptionData.CONTENT_URI;
		Cursor cursor = getContentResolver().query(uri, null, "purchase_status = " + PurchaseStatus.SUCCESSFUL.value, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					String end = cursor.getString(cursor.getColumnIndex("subscription_end_date"));
					if (end.isEmpty() || end.equals("")) {
						String start = cursor.getString(cursor.getColumnIndex("subscription_start_date"));
						if (start != null && start.isEmpty() == false) {
							
							return start;
						}
					}
				}
			} finally {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Uses the same rule as getPurchasedSubscriptionDate but returns the row's _id.
	 */
	public String getPurchasedSubscriptionID() {

		Uri uri = PublicationProvider.SubscriptionData.CONTENT_URI;
		Cursor cursor = getContentResolver().query(uri, null, "purchase_status = " + PurchaseStatus.SUCCESSFUL.value, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					String end = cursor.getString(cursor.getColumnIndex("subscription_end_date"));
					if (end.isEmpty() || end.equals("")) {
						String subID = cursor.getString(cursor.getColumnIndex("_id"));
						if (subID != null && subID.isEmpty() == false) {
							
							return subID;
						}
					}
				}
			} finally {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * A null or empty productId returns false without querying the provider.
	 */
	public boolean isProductIdAvailable(String productId) {
		
		if (productId != null && productId.isEmpty() == false) {
			
			Uri uri = PublicationProvider.IssueData.CONTENT_URI;
			Cursor cursor = getContentResolver().query(uri, null, "_id = ?", new String[] { productId }, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						
						return true;
					}
				} finally {
					cursor.close();
				}
			}
		}
		return false;
	}
	
	public String getIssueName(String productID){
		Uri uri = Uri.withAppendedPath(PublicationProvider.IssueData.CONTENT_ID_URI_BASE, productID);
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					return cursor.getString(cursor.getColumnIndex("issue_name"));
				}
			} finally {
				cursor.close();
			}
		}

		return null;
	}

	public void setIssueLocalizedPrice(String productId, String localizedPrice) {

		Uri uri = Uri.withAppendedPath(PublicationProvider.IssueData.CONTENT_ID_URI_BASE, productId);
		ContentValues cv = new ContentValues();
		cv.put("issue_localized_price", localizedPrice);

		getContentResolver().update(uri, cv, null, null);
	}

	/**
	 * Prefers the localized store price and falls back to the feed's issue_price when the
	 * localized value is null or empty; the cursor must already be on an issue row.
	 */
	public String getIssueLocalizedPriceFromCursor(Cursor cursor) {

		String localizedPrice = cursor.getString(cursor.getColumnIndex("issue_localized_price"));
		if (localizedPrice == null || localizedPrice.length() == 0) {
			localizedPrice = cursor.getString(cursor.getColumnIndex("issue_price"));
		}

		return localizedPrice;
	}
	
	public String getDefaultClippingUrl(String productID){

		Uri uri = Uri.withAppendedPath(PublicationProvider.IssueData.CONTENT_ID_URI_BASE, productID);
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					return cursor.getString(cursor.getColumnIndex("default_clipping_url"));
				}
			} finally {
				cursor.close();
			}
		}

		return null;
	}

	public String getDefaultClippingText(String productID){

		Uri uri = Uri.withAppendedPath(PublicationProvider.IssueData.CONTENT_ID_URI_BASE, productID);
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					return cursor.getString(cursor.getColumnIndex("default_clipping_text"));
				}
			} finally {
				cursor.close();
			}
		}

		return null;
	}
	
	//	=====================================
	// 		Delete the Issue
	//	=====================================
	public boolean deleteIssue(String productId) {
		
		// Only an issue whose download_progress is 101 is deleted, the same value
		// isIssueDownloaded checks. The folder removed is the parent of the local file name built
		// from the issue's full_pages jpg URL.
		boolean issueDeleteStatus = false;
	    String fileDirPath = null;
		Uri uri = Uri.withAppendedPath(PublicationProvider.IssueData.CONTENT_ID_URI_BASE, productId);
		Cursor cursor = getContentResolver().query(uri, null, "download_progress = 101", null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					String basePath = cursor.getString(cursor.getColumnIndex("base_path"));
					String filePath = makeFileUrlWithoutExt(basePath, "full_pages") + ".jpg";
					String mazProductId = getMAZProductId(productId);
					S3Url s3Url = new S3Url(filePath, productId, mazProductId, null);
					fileDirPath = s3Url.getLocalFileName(getApplicationContext());
					fileDirPath = fileDirPath.substring(0, fileDirPath.lastIndexOf("/"));
					//Analytics
					Map<String, Object> kdeleteIssueEventdata = new HashMap<String, Object>();
					kdeleteIssueEventdata.put("Issue Id", productId);
					MAZAnalytics.getInstance().logEvent(EventType.kDeleteIssueEvent, kdeleteIssueEventdata);
					GoogleAnalyticWrapper.getInstance().logEvent("Storefront", "Issue Deleted", s3Url);
				}
			} finally {
				cursor.close();
			}
		}
		
		// Returns true only when the directory removal succeeds and exactly one issue row is then
		// reset to download_progress 0. If the directory cannot be removed, the row keeps its
		// progress value.
		if (fileDirPath != null) {
			issueDeleteStatus = deleteDirectory(new File(fileDirPath));
			if (issueDeleteStatus == true) {
				uri = Uri.withAppendedPath(PublicationProvider.IssueData.CONTENT_ID_URI_BASE, productId);
				ContentValues values = new ContentValues();
				values.put("download_progress", 0);
				if (getContentResolver().update(uri, values, null, null) == 1) {
					issueDeleteStatus = true;
				} else {
					issueDeleteStatus = false;
				}
			}
		}	
		
		return issueDeleteStatus;
	}

	/**
	 * Children are deleted depth first and their individual results are ignored. The return value
	 * is the result of deleting path itself, which is false while anything is left inside it or
	 * when path does not exist. If listFiles returns null, the method returns true without
	 * deleting.
	 */
	public boolean deleteDirectory(File path) {
		
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files == null) {
				
				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					
					deleteDirectory(files[i]);
				} else {
					
					files[i].delete();
				}
			}
		}
		return(path.delete());
	}
	
	/**
	 * Counts matching rows, not content on disk: true when the issue row has download_progress
	 * 101.
	 */
	public boolean isIssueDownloaded(String productId) {
		
		Uri uri = Uri.withAppendedPath(PublicationProvider.IssueData.CONTENT_ID_URI_BASE, productId);
		Cursor cursor = getContentResolver().query(uri, null, "download_progress = 101", null, null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					
					return true;
				}
			} finally {
				cursor.close();
			}
		}
		return false;
	}
	
	public String getPublicationLastModifiedDate() {
		
		// Null until a feed has stored this key; the other feed getters below default to an empty
		// string instead.
		return mIssueFeedSharedPreferences.getString("pub-last-modified", null);
	}
	
	public String getTwitterHandle() {
		
		return mIssueFeedSharedPreferences.getString("twitter-handle", "");
	}
	
	public String getUrl() {
		
		return mIssueFeedSharedPreferences.getString("url", "");
	}
	
	public String getTitle() {
		
		return mIssueFeedSharedPreferences.getString("title", "");
	}
	
	public String getAboutUsUrl() {
		
		return mIssueFeedSharedPreferences.getString("aboutus-icon-url", "");
	}
	
	public String getDescription() {
		
		return mIssueFeedSharedPreferences.getString("description", "");
	}
	
	public String getAmazonAppStoreUrl() {
		
		return mIssueFeedSharedPreferences.getString("amazon-store-url", "");
	}
	
	public String getGooglePlayStoreUrl() {
		
		return mIssueFeedSharedPreferences.getString("google-play-url", "");
	}
	
	public String getFeaturedWebContentUrl() {
		
		return mIssueFeedSharedPreferences.getString("featured-web-content-url", "");
	}
	
	public String getFeaturedWebContentType() {
		
		return mIssueFeedSharedPreferences.getString("featured-web-content-type", "");
	}
	
	public boolean hasPrintSubscription() {
		
		// The feed stores this flag as text, so any casing of "true" enables it and anything else,
		// including a missing key, disables it.
		return mIssueFeedSharedPreferences.getString("print-subscription", "false").equalsIgnoreCase("true");
	}
	
	public String getStoreFrontSocialItems() {
		
		return mIssueFeedSharedPreferences.getString("storefront-urls", "");
	}
	
	public String getAppStoreUrl() {
		
		return mIssueFeedSharedPreferences.getString("app-store-url", "");
	}
	
	public String getDefaultAppClippingUrl() {
				
		// Also caches the value in mAppDefaultClippingUrl as a side effect of each call.
		mAppDefaultClippingUrl = mIssueFeedSharedPreferences.getString("default-app-clipping-url", "");
		return mAppDefaultClippingUrl;
	}
	
	public String getDefaultAppClippingText() {
		
		return mIssueFeedSharedPreferences.getString("default-app-clipping-text", "");
	}
	
	public String getFreeTrialSubscriptionProductId() {
		
		Uri uri = PublicationProvider.SubscriptionData.CONTENT_ID_URI_BASE;
		String freeTrialSubProductId = null;
		String[] projection = {
				"_id"
		};
		
		// Returns the _id of the first row marked as the preferred free trial. Any exception while
		// reading is swallowed and leaves the result null.
		Cursor cursor = getContentResolver().query(uri, projection, "preferred_free_trial = 1 ", null, null);
		if(cursor != null){
			try{
				if(cursor.moveToFirst()){
					freeTrialSubProductId = cursor.getString(cursor.getColumnIndex("_id"));
				}
			}catch(Exception e){
				
			}finally{
				cursor.close();
			}
		}
		return freeTrialSubProductId;
	}
	
	/**
	 * Cuts the path segment between "publications/" and the next slash out of the same feed URL
	 * that parseFeed reads; for example, a URL containing publications/X/file.xml gives X.
	 */
	public String getPublicationId() {	  
		// Extracts the publication ID from the issue feed URL
		String url = "http://resources.example/production/publications/5838/android_issues.xml";
		url = url.substring(url.indexOf("publications") + "publications".length() + 1);
	    int firstSlashIndex = url.indexOf("/");
	    url = url.substring(0, firstSlashIndex);
	    return url;
   }

	public boolean checkPlayServices() {
		int condition = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		return condition == ConnectionResult.SUCCESS;
	}
	
	public String getGooglePlayRegistrationId(boolean checkForValidity) {
		String registrationId = mAppSharedPreferences.getString(PROPERTY_REG_ID, "");
		// With no stored registration ID this returns an empty string; otherwise it returns the
		// stored ID.
		if (registrationId.isEmpty()) {
			return "";
		} else {
			mAppSharedPreferences.getString(PROPERTY_APP_VERSION, "");
			MiscUtils.getVersionCode(this);
		}
		return registrationId;
	}
	
	/**
	 * Passing null removes the key instead of storing the text "null". commit writes synchronously
	 * before returning.
	 */
	public void putPrintSubscriptionInAppData(JSONObject data) {
		
		Editor editor = mAppSharedPreferences.edit();
		if (data == null) {
			editor.remove(PRINT_SUB_INAPP_JSON_DATA);
		} else {
			editor.putString(PRINT_SUB_INAPP_JSON_DATA, data.toString());
		}
		editor.commit();
	}
	
	public void putPrintSubInfoForValidation(JSONObject data) {
		
		Editor editor = mAppSharedPreferences.edit();
		if (data == null) {
			editor.remove(PRINT_SUB_INFO_VALIDATION);
		} else {
			editor.putString(PRINT_SUB_INFO_VALIDATION, data.toString());
		}
		editor.commit();
	}
	
	public void dateForPrintSubValidation(String date) {
		
		Editor editor = mAppSharedPreferences.edit();
		if (date == null) {
			editor.remove(NEXT_VALIDATION_DATE);
		} else {
			editor.putString(NEXT_VALIDATION_DATE, date);
		}
		editor.commit();
	}
	
	public String getDateForPrintValidation() {
		
		return mAppSharedPreferences.getString(NEXT_VALIDATION_DATE, null);
	}
	
	public void storeLoginInfo(JSONObject data) {
		
		Editor editor = mAppSharedPreferences.edit();
		if (data == null) {
			editor.remove(LOGIN_INFO_JSON_DATA);
		} else {
			editor.putString(LOGIN_INFO_JSON_DATA, data.toString());
		}
		editor.commit();
	}
	
	/**
	 * A stored value that no longer parses as JSON yields null, exactly like a missing one.
	 */
	public JSONObject getLoginInfo() {
		
		String dataString = mAppSharedPreferences.getString(LOGIN_INFO_JSON_DATA, null);
		if (dataString != null) {
			try {
				return new JSONObject(dataString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Stores the ID together with the current version code in one commit.
	 */
	public void storeGoogleRegistrationId(String registrationID) {
		String appVersion = MiscUtils.getVersionCode(this);
		Editor editor = mAppSharedPreferences.edit();
		editor.putString(PROPERTY_REG_ID, registrationID);
		editor.putString(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}
	
	public boolean getStoreOnExternal() {
		
		// Always false, so getAppFileDir always resolves to internal storage.
		return false;
	}

	public String getAppFileDir() {
		
		File dir = null;
		if (getStoreOnExternal() == true) {
			
			dir = getExternalFilesDir(null);
		}
		
		// Falls back to internal storage whenever external storage was not requested or
		// getExternalFilesDir returned null.
		if (dir == null) {
			
			dir = getFilesDir();
		}
		return dir.getAbsolutePath();
	}
	
	public final boolean getFeedParsed() {
	
		// Set to true after every parse attempt, including failed ones, because parseFeed writes
		// it from its finally block.
		return mAppSharedPreferences.getBoolean(FEED_PARSED, false);
	}
	
	private void setFeedParsed(boolean parsed) {
		
		Editor edit = mAppSharedPreferences.edit();
		edit.putBoolean(FEED_PARSED, parsed);
		edit.commit();
	}
	
	/**
	 * Returns an empty ContentValues when no issue row matches, so callers must test containsKey
	 * before reading a column.
	 */
	public ContentValues getIssueData(String bundleId) {
		ContentValues values = new ContentValues();
		Uri uri = Uri.withAppendedPath(PublicationProvider.IssueData.CONTENT_ID_URI_BASE, bundleId);
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			
			try {
				if (cursor.moveToFirst()) {
					
					DatabaseUtils.cursorRowToContentValues(cursor, values);
				}
			} finally {
				cursor.close();
			}
		}
		return values;
	}

	public Cursor getLinks(String bundleId, int pageNumber) {
		
		Uri uri = Uri.withAppendedPath(PublicationProvider.LinkData.CONTENT_ID_URI_BASE, bundleId);
		String where = "page = " + pageNumber;
		Cursor cursor = getContentResolver().query(uri, null, where, null, null);
		// An empty cursor is closed and replaced by null. A non-null result always has rows, and
		// the caller owns it and must close it.
		if (cursor != null && cursor.getCount() <= 0) {
			cursor.close();
			cursor = null;
		}
		return cursor;
	}
	
	/**
	 * Example: a base path of a/mag/android/hd gives
	 * a/mag/android/hd/full_pages/mag_hd_full_pages.zip. An unknown bundle ID gives an empty
	 * string.
	 */
	public String getFullPagesPath(String bundleId) {
		
		ContentValues contentValues = getIssueData(bundleId);
		String fullPagesPath;
		if(contentValues.containsKey("base_path")) {

			String basePath = contentValues.getAsString("base_path");
			fullPagesPath = makeFileUrlWithoutExt(basePath, "full_pages") + ".zip";
		}
		else {
			
			fullPagesPath = "";
		}

		return fullPagesPath;
	}
	
	public String getBestResolution(String bundleId, String basePath) {
		
		String bestResolution = "";
		
		Uri uri = Uri.withAppendedPath(PublicationProvider.IssueData.CONTENT_ID_URI_BASE, bundleId);
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					bestResolution = cursor.getString(cursor.getColumnIndex("resolution_used"));
					// The best resolution is worked out once by Utils.makeBestResolution and
					// written back to resolution_used, so later calls read the stored value; an
					// unknown bundle ID returns an empty string.
					if (bestResolution.length() == 0) {

						bestResolution = Utils.makeBestResolution(this, basePath);
						if (bestResolution != null && bestResolution.length() > 0) {
							ContentValues values = new ContentValues();
							values.put("resolution_used", bestResolution);
							getContentResolver().update(uri, values, null, null);
						}
					}
				}
			} finally {
				cursor.close();
			}
		}
		return bestResolution;
	}

	/**
	 * Returns a live, unfinished downloader for the URL. With includeQueue false, one still
	 * waiting in the pool queue is left out, so only downloads already running are returned.
	 * Collected or finished entries are removed from the map.
	 */
	public S3Downloader getDownloading(String url, boolean includeQueue) {
		
		WeakReference<S3Downloader> ref = mDownloaderMap.get(url);
		if (ref != null) {
			
			S3Downloader downloader = ref.get();
			if (downloader != null && downloader.isDone() == false) {
				
				if (includeQueue || getQueued(url) == null) {
					
					return downloader;
				}
			}
			else {
				synchronized (mDownloaderMap) {
					
					mDownloaderMap.remove(url);
				}
			}
		}
		return null;
	}

	public S3Downloader getQueued(String url) {
		
		// The queue's iterator is weakly consistent, so pool threads can take tasks during the
		// scan without an exception; a task taken mid-scan may or may not be seen.
		Iterator<Runnable> iterator = mBlockingQueue.iterator();
		while(iterator.hasNext()) {
			
			// The pool's queue also holds its other tasks, such as a feed parse or downloadFile
			Runnable task = iterator.next();
			S3Downloader downloader = task instanceof S3Downloader ? (S3Downloader) task : null;
			if(downloader != null && downloader.getS3Url().getUrl().equals(url)) {
				
				return downloader;
			}
		}
		return null;
	}
	
	public S3Downloader queueDownload(String url, String bundleId, String basePath, boolean isStream) {
		
		return queueDownload(url, bundleId, basePath, isStream, false);
	}
	
	public S3Downloader queueDownload(String url, String bundleId, String basePath, boolean isStream, boolean ignorePartial) {
		
		// An existing queued or running downloader for the same URL is reused, so repeated
		// requests do not start a second download.
		S3Downloader downloader = getDownloading(url, true);
		if (downloader == null) {
			// A null or empty bundleId marks the job as a help download.
			boolean helpDownload = bundleId == null || bundleId.isEmpty();
			String mazProductId = getMAZProductId(bundleId);
			downloader = new S3Downloader(this, new S3Url(url, bundleId, mazProductId, basePath), helpDownload, isStream, ignorePartial);
			// The downloader is registered before it is handed to the pool, so a concurrent
			// getDownloading can already find it. Because of CallerRunsPolicy, execute may run the
			// whole download on this thread when the pool is saturated.
			synchronized (mDownloaderMap) {
				
				mDownloaderMap.put(url, new WeakReference<S3Downloader>(downloader));
			}
			try {
				synchronized (mThreadPool) {
					
					mThreadPool.execute(downloader);
				}
			} catch(RejectedExecutionException e){
				downloader = null;
			}
			//Parse links for page downloads and log the start of full issue downloads
			if (url.endsWith("preview_pages.zip") || url.endsWith("full_pages.zip")){
				parseLinks(bundleId);
				if(url.endsWith("full_pages.zip")){
					Map<String, Object> kIssueDownloadStartedEventData = new HashMap<String, Object>();
					kIssueDownloadStartedEventData.put("Issue Id", bundleId);
					MAZAnalytics.getInstance().logEvent(EventType.kIssueDownloadStartedEvent, kIssueDownloadStartedEventData);
				}
			}
		}
		return downloader;
	}
	
	/**
	 * Submits a background copy of a URL into the app's files directory. An empty destination
	 * folder means the source URL's own folder, passed through Utils.ReplaceNonFilePathCharacters.
	 */
	public void downloadFile(final String srcFilePath, final String dstFolderPath) {
		
		try {
			synchronized (mThreadPool) {
				
				mThreadPool.submit(new Runnable() {
					
					@Override
					public void run() {
						FileOutputStream fos = null;
						File filePath = null;
						File tmpFile = null;
						boolean success = false;
						// fileName keeps its leading slash, because the substring starts at
						// lastIndexOf("/").
						String fileName = srcFilePath.substring(srcFilePath.lastIndexOf("/"), srcFilePath.length());
						
						String folder = dstFolderPath;

						if(folder.isEmpty()) {
							folder = srcFilePath.substring(0, srcFilePath.lastIndexOf("/"));
						}

						folder = Utils.ReplaceNonFilePathCharacters(folder);
						
						try {
							filePath = new File(getAppFileDir() + File.separator + folder + File.separator + fileName);
							// An existing non-empty file counts as already downloaded; a
							// zero-length file is deleted and fetched again.
							if (filePath.exists()) {
								if(filePath.length() > 0) {
									
									success = true;
									return;
								}
								else {
									filePath.delete();
								}
							}
							
							File parentFile = new File(filePath.getParent());
							parentFile.mkdirs();
							
							// The data is written to a file with "tmp" appended and renamed only
							// on success, so a half-written file never appears under the final
							// name. The finally block deletes the temporary file whether the copy
							// failed or it was already renamed away.
							tmpFile = new File(filePath + "tmp");
							fos = new FileOutputStream(tmpFile);
							success = downloadUrlToStream(srcFilePath, fos);
							fos.close();
							if(success) {

								tmpFile.renameTo(filePath);
							}
						} catch (IOException e) {
							success = false;
						} finally {
							if(tmpFile != null) {
								
								tmpFile.delete();
							}
						}
					}
				});
			}
		}
		catch(RejectedExecutionException r){}
	}
	
	/**
	 * Copies one byte at a time through 8 KiB buffers on both sides. The result is true only when
	 * the input reached end of stream without an IOException; closing the buffered output also
	 * closes the caller's stream.
	 */
	private boolean downloadUrlToStream(String urlString, OutputStream outputStream) {
		
		disableConnectionReuseIfNecessary();
		HttpURLConnection urlConnection = null;
		BufferedOutputStream out = null;
		BufferedInputStream in = null;
		URL url = null;
		boolean success = false;
		try {

			url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);
			out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);
		    
			int b;
			while((b = in.read()) != -1) {
				
				out.write(b);
			}
			success = true;
		} catch (final IOException e) {
			success = false;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (final IOException e) {
			}
		}
		return success;
	}
	
	private void disableConnectionReuseIfNecessary() {
	    // Disable HTTP keep-alive before Froyo
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
	        // Only devices below Froyo get HTTP keep-alive switched off, for every later
	        // connection in the process.
	        System.setProperty("http.keepAlive", "false");
	    }
	}
	
	/**
	 * Replaces the whole feed-settings file in one commit: clear runs first, so any key missing
	 * from settings disappears.
	 */
	public void setSharedPreferences(HashMap<String, String> settings) {
		
		Editor edit = mIssueFeedSharedPreferences.edit();
		edit.clear();
		Iterator<Entry<String, String>> entries = settings.entrySet().iterator();
		while (entries.hasNext()) {
			Entry<String, String> entry = entries.next();
			edit.putString(entry.getKey(), entry.getValue());
		}
		edit.commit();
	}

	public void setOnPurchaseListener(OnPurchaseListener listener) {
		
		mOnPurchaseListener = listener;
	}
	
	private void setOnParseListener(OnParseListener listener) {
		
		mOnParseListener = listener;
	}
	
	/**
	 * Returns false without doing anything while a parse is still pending. The listener is
	 * replaced under the pool lock, and completion is always posted to the UI thread, which sets
	 * FEED_PARSED, calls the listener and clears the Future.
	 */
	public boolean parseFeed(OnParseListener listener) {
		
		boolean started = false;
		if (mFeedParserTask == null || mFeedParserTask.isDone() == true) {
			synchronized (mThreadPool) {
				
				setOnParseListener(listener);
				mFeedParserTask = mThreadPool.submit(new Runnable() {
					
					@Override
					public void run() {
						
						try {
						    SAXParserFactory spf = SAXParserFactory.newInstance();
					        SAXParser sp = spf.newSAXParser();
					        XMLReader xmlReader = sp.getXMLReader();
					        // Do not resolve external entities
					        try {
					        	xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					        	xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					        } catch (SAXException e) {
					        }
					        IssueFeedHandler myXMLHandler = new IssueFeedHandler(MagAppZineApp.this);
					        xmlReader.setContentHandler(myXMLHandler);
					        URL xmlDataUrl = new URL("http://resources.example/production/publications/5838/android_issues.xml");
					        // The try-with-resources block closes the feed stream whether parsing
					        // succeeds or throws; the outer catch swallows the error, and the
					        // finally block still reports completion.
					        try (InputStream xmlDataInputStream = xmlDataUrl.openStream()) {
					        	xmlReader.parse(new InputSource(new BufferedReader(new InputStreamReader(xmlDataInputStream))));
					        }
				        } catch (Exception e) {
							
						} finally {
					        mUIHandler.post(new Runnable() {
					        	
								@Override
								public void run() {
									
									setFeedParsed(true);
									if (mOnParseListener != null) {
										
										mOnParseListener.onParseComplete();
									}
									mFeedParserTask = null;
								}
							});
						}
					}
				});
				started = true;
			}
		}
		return started;
	}
	
	/**
	 * A collected task is removed on lookup, so the method returns null both for unknown bundle
	 * IDs and for tasks already gone.
	 */
	public LinkParserTask getParserTask(String bundleId) {
		
		synchronized (mParserTaskMap) {
			
			LinkParserTask task = null;
			WeakReference<LinkParserTask> ref = mParserTaskMap.get(bundleId);
			if (ref != null) {
				
				task = ref.get();
				if (task == null) {
					
					mParserTaskMap.remove(bundleId);
				}
			}
			return task;
		}
	}
	
	public void setParserTask(String bundleId, LinkParserTask task) {
		
		synchronized (mParserTaskMap) {
			
			if (task == null) {
				
				mParserTaskMap.remove(bundleId);
			}
			else {
				
				mParserTaskMap.put(bundleId, new WeakReference<LinkParserTask>(task));
			}
		}
	}
	
	public int getInvalidLinks(String bundleId) {
		
		// The query sums link_invalid over the issue's links; the method returns 0 when the cursor
		// is null or has no row.
		String projection[] = {"SUM(link_invalid)"};
		Cursor cursor = getContentResolver().query(Uri.withAppendedPath(PublicationProvider.LinkData.CONTENT_ID_URI_BASE, bundleId), projection, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					
					return cursor.getInt(cursor.getColumnIndex(projection[0]));
				}
			} finally {
				cursor.close();
			}
		}
		return 0;
	}
	
	/**
	 * Chooses whether to parse the links again. Any invalid link forces a new parse. Otherwise
	 * only a purchased issue, or one with non-zero preview_progress, is parsed again, and only
	 * when either links_last_modified date is empty or the new date is later. Equal dates skip the
	 * parse. Both _id and issuelink_url must be non-empty.
	 */
	public boolean updateParsedLinks(ContentValues values) {
		
		boolean update = false;
		String bundleId = values.getAsString("_id");
		String linkUrl = values.getAsString("issuelink_url");
		if (bundleId.length() > 0 && linkUrl.length() > 0) {
			
			boolean parser = false;
			int invalidLinks = getInvalidLinks(bundleId);
			if (invalidLinks == 0) {
				
				String newParsedDate = values.getAsString("links_last_modified");
				
				ContentValues issueValues = getIssueData(bundleId);
				String oldParsedDate = issueValues.getAsString("links_last_modified");
				if ((issueValues.containsKey("purchase_status") && (Integer.parseInt(issueValues.getAsString("purchase_status")) == PurchaseStatus.SUCCESSFUL.value)) ||
						((issueValues.containsKey("preview_progress") && Integer.parseInt(issueValues.getAsString("preview_progress")) != 0))) {
					
					if (oldParsedDate.length() > 0 && newParsedDate.length() > 0) {
						
						Date oldDate = Utils.parseDate(oldParsedDate);
						Date newDate = Utils.parseDate(newParsedDate);
						
						if (newDate.after(oldDate) == true) {
							
							parser = true;
						}
					}
					else {
						
						parser = true;
					}
				}
			}
			else {
				
				parser = true;
			}
			
			if (parser == true) {
				
				parseLinks(bundleId);
				update = true;
			}
		}
		
		return update;
	}
	
	/**
	 * Returns true when a parser task for this issue is already registered or a new one was
	 * started, and false when the issue has no non-empty link URL.
	 */
	private boolean parseLinks(String bundleId) {
		
		boolean started = true;
		LinkParserTask task = getParserTask(bundleId);
		if (task == null) {
			
			ContentValues values = getIssueData(bundleId);
			if (values.containsKey("issuelink_url")) {
				
				String linkUrl = values.getAsString("issuelink_url");
				if (linkUrl.length() > 0) {
					
					new LinkParserTask(bundleId).executeOnExecutor(LinkParserTask.DUAL_THREAD_EXECUTOR, linkUrl);
					return started;
				}
			}
			started = false;
		}
		return started;
	}

	public void onActivityStopped(Activity activity) {
		
		// The stop counter rises first, so isAppInForeground already reflects this activity.
		// Analytics are flushed only when no started activity remains and the stop is not caused
		// by a configuration change such as rotation.
		mCountStopped++;
		mLastActivityStopTime.setToNow();
		if(!isAppInForeground() 
			 && !activity.isChangingConfigurations()){
			sendOrSaveAnalyticsData();
		}
	}
	
	/**
	 * Ends all sessions and names the payload file with a random UUID under mazanalytics. When
	 * online the JSON is posted with save-on-failure enabled, so a failed post writes it to that
	 * file; when offline it is written to the file directly.
	 */
	public void sendOrSaveAnalyticsData() {
			
			MAZAnalytics.getInstance().endAllSessions(null);						
			File file = new File(getAppFileDir() + File.separator + "mazanalytics" + File.separator + UUID.randomUUID().toString());
			if (MiscUtils.checkConnection(this)){
				sendJsonToBackend(MAZAnalytics.getServerUrl(), MAZAnalytics.getInstance().getAppJSON(), file, true, "Send Analytics to server");
			}else{		
				MAZAnalytics.getInstance().SavetoFile(file);
			}
	}
	
	public void onActivityPaused(Activity activity) {
		// Pausing also updates the last-stop time, so getLastActivityStopTime reflects the most
		// recent pause or stop.
		mLastActivityStopTime.setToNow();
	}

	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	public void onActivityResumed(Activity activity) {
	}

	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	public void onActivityDestroyed(Activity activity) {
	}

	public long getLastActivityStopTime() {
			
		return mLastActivityStopTime.toMillis(true);
	}
	
	public void onActivityStarted(Activity activity) {
		
		// The check runs before the counter rises, so only the activity that brings the app back
		// to the foreground opens a new default session and resends saved files. For example,
		// started 3 and stopped 3 means background, so a session starts.
		if(!isAppInForeground() ){
			MAZAnalytics.getInstance().createDefaultAppSession();
			sendAnalyticsFilesToBackend();
		}
		mCountStarted++;
	}
	
	public boolean isAppInForeground() {
		
		return (mCountStarted > mCountStopped);
	} 
	
	/**
	 * The context must be able to host a dialog, such as an Activity; the dialog is created and
	 * shown on the calling thread.
	 */
	void showAlert(Context ctx, String title, String message){
		android.app.AlertDialog.Builder builder = new  android.app.AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setMessage(message).setCancelable(true).setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.dismiss();
			}
		});
		
		android.app.AlertDialog alert = builder.create();
		alert.show();
	}
	
	    
        /**
         * Posts one JSON payload on the DUAL_THREAD_EXECUTOR. mDoSaveOnFail separates two uses: a
         * fresh payload is saved to mFile only when the post fails, while a resent file (flag
         * false) is deleted only on HTTP 200 and otherwise left in place for a later retry.
         */
        private class JSONBackendAsyncTask  extends AsyncTask<Void, Void, Void>{
            private String mServerUrl;
            private JSONObject mJSONObj;
            private File mFile;
            private String mDebugMessage;
            private boolean mDoSaveOnFail;
            
            public JSONBackendAsyncTask(String url, JSONObject jsonObj, File file, boolean doSaveOnFail, String debugMsg){
            	mServerUrl = url;
            	mJSONObj = jsonObj ;
            	mFile = file;
            	mDebugMessage = debugMsg;
            	mDoSaveOnFail = doSaveOnFail;
    		}
    		@Override
    		protected Void doInBackground(Void... params) {
    			
    			HttpClient client = new DefaultHttpClient();
    			HttpPost post = new HttpPost(mServerUrl);
    			try{
    			    //sets the JSON body of the post request
    			    StringEntity se = new StringEntity(mJSONObj.toString(),  "UTF-8");
    			    post.setEntity(se);
    			    post.setHeader("Content-type", "application/json");
    			    post.setHeader("Accept", "application/json");
    			    HttpResponse response = client.execute(post);
    			    if (response.getStatusLine().getStatusCode() == 200){
    			    	if (!mDoSaveOnFail)
    			    		mFile.delete();
    			    } else
    			    	throw new Exception("Failed to send JSON"); 
        			} catch (Exception e){
        				if (mDoSaveOnFail)
							MAZAnalytics.getInstance().SavetoFile(mFile);
        			}
	    		return null;
    		}    		
    	}	
	      
		public void sendJsonToBackend(String serverStr, JSONObject backJson, File file, boolean doSaveOnFailure, String debugStr){
            JSONBackendAsyncTask jsonTask = new JSONBackendAsyncTask(serverStr, backJson, file, doSaveOnFailure, debugStr);
            jsonTask.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
		}
        
        /**
         * Does nothing when the folder is missing or empty, or the device is offline. Otherwise
         * zero-length files are deleted, and each other file is read back as one serialized
         * String, parsed as JSON and resent with save-on-failure off, so it is deleted only after
         * a 200 reply. Files that fail to read are logged and skipped.
         */
        public void sendAnalyticsFilesToBackend(){
    		
    		 ObjectInputStream input = null;
    		 File directory = new File(getAppFileDir() + File.separator + "mazanalytics");
    		 File [] fileArray = directory.listFiles();
    		 if (fileArray == null || fileArray.length < 1 )
        		 return;
    		 if (MiscUtils.checkConnection(this)){
        		// Walks the array from its last element to its first; the order that listFiles
        		// returns is not guaranteed.
        		for (  int i  = (fileArray.length-1); i >= 0  ; i--) {
       		        try {
   		        	  if (fileArray[i].length() == 0){
   		        	  	  fileArray[i].delete();
   		        	   	  continue;
   		              }
         		      input = new ObjectInputStream(new FileInputStream(fileArray[i]));
         		      String input_string = (String)input.readObject();
         		      JSONObject input_json = new JSONObject(input_string);
           			  sendJsonToBackend(MAZAnalytics.getServerUrl(), input_json, fileArray[i], false, "Send Previous Analytics to server" );         			
   				 } catch (Exception e) {
   					e.printStackTrace();
   				 } finally {
   					if (input != null)
     					try {input.close();} catch (Exception e) {} 
   				 }
           	}
    		
    	} 
	}

	public String getAppName(){
        PackageManager packageManager = getPackageManager();
        ApplicationInfo applicationInfo = getApplicationInfo();
        return packageManager.getApplicationLabel(applicationInfo).toString();		
	}
    public void updateOldBannerList(){
    	// Copies the current banner list JSON into the app-state file, where it survives the next
    	// setSharedPreferences clear, so getOldBannerList can compare it later.
    	String bannerListJson = mIssueFeedSharedPreferences.getString("bannerlist",null);
    	Editor edit = mAppSharedPreferences.edit();
		edit.putString("bannerlist_old", bannerListJson);
		edit.commit();
    }
    
	public ArrayList<HashMap <String, String>> getBannerList(){
		Gson gson = new Gson();
    	String bannerListJson = mIssueFeedSharedPreferences.getString("bannerlist",null);
		Type type = new TypeToken<ArrayList<HashMap <String, String>>>(){}.getType();
		// Returns null when no banner list is stored, because Gson maps a null JSON string to
		// null.
		ArrayList<HashMap <String, String>> bannerList =  gson.fromJson(bannerListJson, type);
		return  bannerList;
	}
	
	public ArrayList<HashMap <String, String>> getOldBannerList(){
		Gson gson = new Gson();
    	String bannerListJson = mAppSharedPreferences.getString("bannerlist_old",null);
		Type type = new TypeToken<ArrayList<HashMap <String, String>>>(){}.getType();
		ArrayList<HashMap <String, String>> bannerList =  gson.fromJson(bannerListJson, type);
		return  bannerList;
	}
	
	public void downloadAndDisplayImageForView(final String imageUrl, final ImageView imageView) {
        // Images are cached in memory and on disc, scaled to exactly fit the view, rotated by
        // their EXIF data, and the view is cleared before each load so a recycled view does not
        // show its previous image.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .considerExifParams(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .resetViewBeforeLoading(true)
        .build();

        mImageLoader.displayImage(imageUrl, imageView, options);
	}
	/**
	 * Removes the cached image for that URL from both the disc cache and the memory cache, so the
	 * next display fetches it again.
	 */
	public void removeBannerFromCache(final String imageUrl){
		File file = mImageLoader.getDiscCache().get(imageUrl);
		if (file.exists())
			file.delete();
		MemoryCacheUtil.removeFromCache(imageUrl, mImageLoader.getMemoryCache());
	}
	
	public boolean shouldUpdateLocalizedPrices() {
		
		return mShouldUpdateLocalizedPrices;
	}
	
	public void setShouldUpdateLocalizedPrices(boolean localizedPrices) {
		
		mShouldUpdateLocalizedPrices = localizedPrices;
	}
	
	/**
	 * The map is stored as the JSON of a wrapper object with one field, myMap; a missing value
	 * gives a fresh empty map, never null from this branch.
	 */
	public HashMap<String, String> getProductIdToPriceMap() {

		String issueLocalizedPriceJSON = mIssueFeedSharedPreferences.getString("issue_subs_id_price_map", null);
		Gson gson = new Gson();
		ProductIdToPriceMapWrapper map = gson.fromJson(issueLocalizedPriceJSON, ProductIdToPriceMapWrapper.class);
		if (map != null) {
			return map.myMap;
		} else {

			return new HashMap<String, String>();
		}
	}

	/**
	 * Gson serializes this wrapper instead of a bare HashMap so the stored JSON has a fixed object
	 * shape with one field; the field name is part of the stored format, so renaming it breaks
	 * reading saved data.
	 */
	private class ProductIdToPriceMapWrapper {

		public HashMap<String, String> myMap;
	}

	public void setProductIdToPriceMap(HashMap<String, String> map) {

		Gson gson = new Gson();
		ProductIdToPriceMapWrapper wrapper = new ProductIdToPriceMapWrapper();
		wrapper.myMap = map;

		String localizedPriceJSON = gson.toJson(wrapper);

		SharedPreferences.Editor editor = mIssueFeedSharedPreferences.edit();
		editor.putString("issue_subs_id_price_map", localizedPriceJSON);
		editor.commit();

	}

	//Google Analytics Tracker 
	synchronized public Tracker getClientTracker(TrackerName trackerId) {
        if (!mClientTrackers.containsKey(trackerId)) {
        	GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.setLocalDispatchPeriod(30);
            Tracker t;
            if (trackerId == TrackerName.APP_TRACKER) {
            	t = analytics.newTracker("UA-00000000-1");
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {	
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            t.setSessionTimeout(5L);
			t.enableAdvertisingIdCollection(true);
            mClientTrackers.put(trackerId, t);
        }
        return mClientTrackers.get(trackerId);
    }
	
	/**
	 * Static and created once under the instance lock; it shares a lazily created GoogleAnalytics
	 * instance with getPreviousTracker.
	 */
	synchronized public Tracker getMasterTracker() {
		
		if (mMasterTracker == null) {
			
			if (mGaAnalytics == null) {
				
				mGaAnalytics = GoogleAnalytics.getInstance(this);
			}
			mGaAnalytics.setLocalDispatchPeriod(30);
			mMasterTracker = mGaAnalytics.newTracker("UA-00000000-2");
			mMasterTracker.setSessionTimeout(5L);
		}
		return mMasterTracker;
	}
	
	/**
	 * Built the same way as the master tracker, but with its own tracking ID and its own static
	 * field.
	 */
	synchronized public Tracker getPreviousTracker() {
		
		if (mPreviousTracker == null) {
			
			if (mGaAnalytics == null) {
				
				mGaAnalytics = GoogleAnalytics.getInstance(this);
			}
			mGaAnalytics.setLocalDispatchPeriod(30);
			mPreviousTracker = mGaAnalytics.newTracker("UA-00000000-3");
			mPreviousTracker.setSessionTimeout(5L);
		}
		return mPreviousTracker;
	}
	
	
	
	/**
	 * A stored version of 0 triggers the one-time migration. Data from an existing publication.db
	 * is copied into the new encrypted store, table by table, before the old file is deleted, and
	 * then the version is set to the constant 65. Any other version besides 65 is simply
	 * overwritten without migrating.
	 */
	private void dbMigration(Context context){
		int appVersion = PersistanceManager.getApplicationVersion(context);
		if(appVersion == 0){
			Log.e(getClass().getSimpleName(), "dbMigration function triggred");
			File oldPubFile = context.getDatabasePath("publication.db");
			if(oldPubFile != null && oldPubFile.exists()){
				DbMigrationUtils.insertOldIssueDataToNewEncryptedDb(context);
				DbMigrationUtils.insertOldLinkDataToNewEncryptedDb(context);
				DbMigrationUtils.insertOldSubscriptionDataToNewEncryptedDb(context);
				boolean isOldPubFileDeleted = oldPubFile.delete();
				Log.e(getClass().getSimpleName(), "Old db file deleted : "+isOldPubFileDeleted);
			}
			PersistanceManager.setApplicationVersion(65, context);
		}else if(appVersion != 65){
			PersistanceManager.setApplicationVersion(65, context);
		}
	} 
	
	/**
	 * Registers itself for its bundle ID in onPreExecute and removes itself in onPostExecute or
	 * onCancelled. parseLinks uses that registry to avoid starting a second parse for the same
	 * issue.
	 */
	private class LinkParserTask extends AsyncTask<Object, Void, Void> {
		
		private String mProductId;
		
		public LinkParserTask(String productId) {
			
			mProductId = productId;
		}
		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			setParserTask(mProductId, this);
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			
			String linkUrl = String.valueOf(params[0]);
			try {
				URL url = new URL(linkUrl);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xmlReader = sp.getXMLReader();
				// Do not resolve external entities
				try {
					xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {
				}
				xmlReader.setContentHandler(new LinkFeedHandler(MagAppZineApp.this, mProductId));
				InputStream xmlDataInputStream = url.openStream();
				// The issue's stored links are deleted only after the feed stream opens, so that
				// fresh parsed links replace them rather than being added to them. If parsing then
				// fails, the error is swallowed and the table keeps only the links parsed so far.
				if (xmlDataInputStream != null) {
					
					// Clear the stored links of this issue before parsing the new ones
					mContext.getContentResolver().delete(Uri.withAppendedPath(PublicationProvider.LinkData.CONTENT_ID_URI_BASE, mProductId), null, null);
				}
				xmlReader.parse(new InputSource(xmlDataInputStream));
			} catch (Exception e) {
				
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			setParserTask(mProductId, null);
			super.onPostExecute(result);
		}
		
		@Override
		protected void onCancelled() {
			
			setParserTask(mProductId, null);
			super.onCancelled();
		}
	}
	
}
