package com.torritra.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.torritra.util.Utils;

import net.sqlcipher.Cursor;
import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class PublicationProvider extends ContentProvider {
	
    /**
     * This has to equal the authority declared for the provider in the manifest, or resolvers will
     * not reach it.
     */
    public static final String AUTHORITY = "com.torritra.svcontractor.maz.provider";

    private DatabaseHelper mOpenHelper;

    private static final int ISSUES = 1;
    private static final int ISSUE_ID = 2;

    private static final int SUBSCRIPTIONS = 10;
    private static final int SUBSCRIPTION_ID = 20;
    
    private static final int LINKS = 100;
    private static final int LINK_ID = 200;

    private final UriMatcher mUriMatcher;

    public PublicationProvider() {
        // Each "*" pattern matches exactly one path segment of any text, so ids are strings rather
        // than numbers. The match codes only need to be distinct.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(AUTHORITY, "issues", ISSUES);
        mUriMatcher.addURI(AUTHORITY, "issues/*", ISSUE_ID);

        mUriMatcher.addURI(AUTHORITY, "subscription", SUBSCRIPTIONS);
        mUriMatcher.addURI(AUTHORITY, "subscription/*", SUBSCRIPTION_ID);
        
        mUriMatcher.addURI(AUTHORITY, "links", LINKS);
        mUriMatcher.addURI(AUTHORITY, "links/*", LINK_ID);
    }
    
    @Override
    public boolean onCreate() {
		// The SQLCipher native libraries have to be loaded before any database is opened. The
		// helper only opens the file on the first getReadableDatabase or getWritableDatabase call.
		SQLiteDatabase.loadLibs(getContext());
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public synchronized String getType(Uri uri) {

        switch (mUriMatcher.match(uri)) {
            case ISSUES:
                return IssueData.CONTENT_TYPE;
            case ISSUE_ID:
                return IssueData.CONTENT_ITEM_TYPE;
            case SUBSCRIPTIONS:
            	return SubscriptionData.CONTENT_TYPE;
            case SUBSCRIPTION_ID:
            	return SubscriptionData.CONTENT_ITEM_TYPE;
            case LINKS:
            	return LinkData.CONTENT_TYPE;
            case LINK_ID:
            	return LinkData.CONTENT_ITEM_TYPE;
            default:
                // An unknown URI gives a null type rather than an exception.
                return null;
        }
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs,
            String sortOrder) {
    	// Any failure, including an unknown URI, comes back as a null cursor, so callers have to
    	// check for null.
    	try {
	        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	
	        switch (mUriMatcher.match(uri)) {
	            case ISSUE_ID:
	                // The last path segment is decoded and then quoted as a SQL string literal, so
	                // product ids are matched as text. For example, the segment a%27b decodes to
	                // a'b and becomes 'a''b'.
	                qb.appendWhere(IssueData.PRODUCT_ID + "=" + DatabaseUtils.sqlEscapeString(Uri.decode(uri.getLastPathSegment())));
	                // fall through
	            case ISSUES:
	                qb.setTables(IssueData.TABLE_NAME);
	                // Only a null or empty sort order is replaced by the table default; any other
	                // value is passed through as given.
	                if (TextUtils.isEmpty(sortOrder)) {
	                    sortOrder = IssueData.DEFAULT_SORT_ORDER;
	                }
	                break;
	                
	            case SUBSCRIPTION_ID:
	                qb.appendWhere(SubscriptionData.PRODUCT_ID + "=" + DatabaseUtils.sqlEscapeString(Uri.decode(uri.getLastPathSegment())));
	                // fall through
	            case SUBSCRIPTIONS:
	                qb.setTables(SubscriptionData.TABLE_NAME);
	                if (TextUtils.isEmpty(sortOrder)) {
	                    sortOrder = SubscriptionData.DEFAULT_SORT_ORDER;
	                }
	                break;
	                
	            case LINK_ID:
	                qb.appendWhere(LinkData.PRODUCT_ID + "=" + DatabaseUtils.sqlEscapeString(Uri.decode(uri.getLastPathSegment())));
	                // fall through
	            case LINKS:
	                qb.setTables(LinkData.TABLE_NAME);
	                if (TextUtils.isEmpty(sortOrder)) {
	                    sortOrder = LinkData.DEFAULT_SORT_ORDER;
	                }
	                break;
	            default:
	                return null;
	        }
	        // Every method passes the same passphrase expression. The encrypted file opens only
	        // with the key it was created with, so all four places must stay identical.
	        SQLiteDatabase db = mOpenHelper.getReadableDatabase(Utils.generateMd5String("DATABASE_KEY_PLACEHOLDER"));
	
	        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	        // The cursor watches the same URI that insert, update and delete notify after a
	        // change.
	        c.setNotificationUri(getContext().getContentResolver(), uri);
	        return c;
    	} catch (Exception ex) { 
    		return null;
    	}
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {

		try { 
	        String table;
	        // Insert ignores any id segment in the URI. The row's key comes only from values, and
	        // on success the URI passed in is returned unchanged.
	        switch (mUriMatcher.match(uri)) {
	            case ISSUES:
	            case ISSUE_ID:
	                table = IssueData.TABLE_NAME;
	                break;

	            case SUBSCRIPTIONS:
	            case SUBSCRIPTION_ID:
	                table = SubscriptionData.TABLE_NAME;
	                break;

	            case LINKS:
	            case LINK_ID:
	                table = LinkData.TABLE_NAME;
	                break;
	                
	            default:
	                // This was not a URI we recognised.
	                return Uri.EMPTY;
	        }
	        // Null or empty values return Uri.EMPTY before the database is opened.
	        if (values == null || values.size() <= 0) {
	            return Uri.EMPTY;
	        }

	        SQLiteDatabase db = mOpenHelper.getWritableDatabase(Utils.generateMd5String("DATABASE_KEY_PLACEHOLDER"));
	        // Conflicts are resolved by replacing the whole row, so inserting an existing product
	        // id (or, for links, an existing link id and product id pair) deletes the old row and
	        // writes a new one. Columns missing from values fall back to their defaults, not to
	        // the old values.
	        long res = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	        if (res > 0) {
	        	// A positive row id means the row was successfully inserted.
	        	getContext().getContentResolver().notifyChange(uri, null);
	        	return uri;
	        } else {
		       return Uri.EMPTY;
	        }	        
   		} catch (Exception ex) {
   			// Every failure, whether from an unknown URI, a null value in a NOT NULL column or a
   			// database error, is reported as Uri.EMPTY.
   			ex.printStackTrace();
	        return Uri.EMPTY;
   		}        
    }

    @Override
    public synchronized int delete(Uri uri, String where, String[] whereArgs) {

    	int res = 0;
    	try {
	        SQLiteDatabase db = mOpenHelper.getWritableDatabase(Utils.generateMd5String("DATABASE_KEY_PLACEHOLDER"));
	
	        String finalWhere = null;
	        String table;
	        switch (mUriMatcher.match(uri)) {
	            // If we were passed an id, add to WHERE
	            case ISSUE_ID:
	                finalWhere = IssueData.PRODUCT_ID + "=" + DatabaseUtils.sqlEscapeString(Uri.decode(uri.getLastPathSegment()));
		            // fall through
	            case ISSUES:
	                table = IssueData.TABLE_NAME;
	                break;
	
	            // If we were passed an id, add to WHERE
	            case SUBSCRIPTION_ID:
	                finalWhere = SubscriptionData.PRODUCT_ID + "=" + DatabaseUtils.sqlEscapeString(Uri.decode(uri.getLastPathSegment()));
		            // fall through
	            case SUBSCRIPTIONS:
	                table = SubscriptionData.TABLE_NAME;
	                break;

	            // If we were passed an id, add to WHERE
	            case LINK_ID:
	                finalWhere = LinkData.PRODUCT_ID + "=" + DatabaseUtils.sqlEscapeString(Uri.decode(uri.getLastPathSegment()));
		            // fall through
	            case LINKS:
	                table = LinkData.TABLE_NAME;
	                break;
	                
	            default:
	                // This was not a URI we recognised.
	                return 0;
	        }
	        if (where != null) {
	        	if (finalWhere == null) {
	        		finalWhere = where;
	        	} else {
	        		// The caller's clause is wrapped in parentheses so that an OR inside it cannot
	        		// widen the match beyond the id taken from the URI.
	        		finalWhere = finalWhere + " AND (" + where + ")";
	        	}
	        }
	        // With no id in the URI and a null where, every row of the table is deleted and
	        // counted.
	        res = db.delete(table, finalWhere, whereArgs);
	        // Observers are only notified when at least one row was removed.
	        if (res > 0) {
	            getContext().getContentResolver().notifyChange(uri, null);
	        }
	        return res;        
    	} catch (Exception ex) {
    		return 0;
    	}
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
    	int res = 0;
    	try {
	        SQLiteDatabase db = mOpenHelper.getWritableDatabase(Utils.generateMd5String("DATABASE_KEY_PLACEHOLDER"));
	
	        String finalWhere = null;
	        String table;
	        int match = mUriMatcher.match(uri);
	        switch (match) {
	
	            // If we were passed an id, add to WHERE
	            case ISSUE_ID:
	                finalWhere = IssueData.PRODUCT_ID + "=" + DatabaseUtils.sqlEscapeString(Uri.decode(uri.getLastPathSegment()));
		            // fall through
		            
	            case ISSUES:
	                table = IssueData.TABLE_NAME;
	                break;
	                
	            // If we were passed an id, add to WHERE
	            case SUBSCRIPTION_ID:
	                finalWhere = SubscriptionData.PRODUCT_ID + "=" + DatabaseUtils.sqlEscapeString(Uri.decode(uri.getLastPathSegment()));
	                // fall through
	                
	            case SUBSCRIPTIONS:
	                table = SubscriptionData.TABLE_NAME;
	                break;

	            // If we were passed an id, add to WHERE
	            case LINK_ID:
	                finalWhere = LinkData.PRODUCT_ID + "=" + DatabaseUtils.sqlEscapeString(Uri.decode(uri.getLastPathSegment()));
	                // fall through
	                
	            case LINKS:
	                table = LinkData.TABLE_NAME;
	                break;
	                
		        default:
		            // This was not a URI we recognised.
		            return 0;
	        }
			if (where != null) {
				if (finalWhere == null) {
					finalWhere = where;
				} else {
					finalWhere = finalWhere + " AND (" + where + ")";
				}
			}
        	// Null or empty values make the update throw, and the catch below turns that into 0.
        	res = db.update(table, values, finalWhere, whereArgs);
	        if (res > 0) {
	            getContext().getContentResolver().notifyChange(uri, null);
	        }
	        return res;
    	} catch (Exception ex) {
    		return 0;
    	}
    }

    /**
     * Class for managing creation and upgrades to databases.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Raise this when the schema changes, and add a matching step to onUpgrade as well as a
         * change to the create methods, so that new and upgraded databases end up with the same
         * columns.
         */
        private static final int DATABASE_VERSION = 7;

        private static final String DATABASE_NAME = "EncryptedPublication.db";

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
			// This builds the latest schema directly, so a fresh install never runs onUpgrade.
			createIssueTable(db);
			createSubscriptionTable(db);
			createLinkTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {

			// Only upgrades are handled here; when the versions are equal or lower, nothing
			// changes.
			if (newV > oldV) {
				// Each step falls through to the later ones.
				switch (oldV) {
					case 1: {
						try {
							createLinkTable(db);
						} catch (SQLException e) {
						}
					}
			
					case 2:
						try {
							db.execSQL("ALTER TABLE subscription ADD preferred_free_trial INTEGER DEFAULT 0 ;");
							db.execSQL("ALTER TABLE subscription ADD free_trial Text ;");
							db.execSQL("UPDATE issues SET links_last_modified = '' ;");
						} catch (SQLException e) {
						}
					
					case 3:
						try {
							db.execSQL("ALTER TABLE issues ADD default_clipping_url TEXT ;");
							db.execSQL("ALTER TABLE issues ADD default_clipping_text TEXT ;");
							db.execSQL("ALTER TABLE links ADD default_clipping_text TEXT ;");
						} catch (SQLException e) {
						}
			
					case 4:
						try {
							db.execSQL("ALTER TABLE issues ADD maz_product_id TEXT ;");
						} catch (SQLException e) {
						}
	
					case 5:
						try {
							// SQLite only lets a NOT NULL column be added to an existing table
							// when it has a non-null default, so the empty-string default is
							// required here.
							db.execSQL("ALTER TABLE issues ADD issue_localized_price TEXT NOT NULL DEFAULT '';");
							db.execSQL("ALTER TABLE subscription ADD subscription_localized_price TEXT NOT NULL DEFAULT '';");
						} catch (SQLException e) {
						}
	
					case 6:
						try {
							db.execSQL("ALTER TABLE links ADD link_name TEXT ;");
						} catch (SQLException e) {
						}
						// Version 6 is the last step. The break stops the fall-through before the
						// drop-and-recreate default.
						break;
	
					case 7:
						break;
	
					// This is reached for any old version outside 1 to 7. Dropping the tables
					// discards all stored issues, subscriptions and links before onCreate builds
					// the current schema.
					default: {
	                    // Unknown old version: recreate the tables.
	                    db.execSQL("DROP TABLE IF EXISTS " + LinkData.TABLE_NAME);
						db.execSQL("DROP TABLE IF EXISTS " + SubscriptionData.TABLE_NAME);
						db.execSQL("DROP TABLE IF EXISTS " + IssueData.TABLE_NAME);
	                    onCreate(db);
	                }	
				}        		
			}
        }

		private void createIssueTable(SQLiteDatabase db) {
			// PRODUCT_ID is the table's primary key, which is what CONFLICT_REPLACE in insert
			// works on. Any column added here also needs an ALTER step in onUpgrade.
			db.execSQL("CREATE TABLE " + IssueData.TABLE_NAME + " ("
					+ IssueData.PRODUCT_ID + " TEXT NOT NULL,"
					+ IssueData.ISSUE_NAME + " TEXT NOT NULL DEFAULT '',"
					+ IssueData.ISSUE_DESCRIPTION + " TEXT NOT NULL DEFAULT '',"
					+ IssueData.ISSUE_PRICE + " REAL NOT NULL DEFAULT '',"
					+ IssueData.ISSUE_LAST_MODIFIED + " TEXT NOT NULL DEFAULT '',"
					+ IssueData.COVER_DATE + " TEXT NOT NULL DEFAULT '',"
					+ IssueData.BASE_PATH + " TEXT NOT NULL DEFAULT '',"
					+ IssueData.ISSUELINK_URL + " TEXT NOT NULL DEFAULT '',"
					+ IssueData.LINKS_LAST_MODIFIED + " TEXT NOT NULL DEFAULT '',"
					+ IssueData.TABLE_OF_CONTENTS + " INTEGER NOT NULL DEFAULT 0,"
					+ IssueData.PAGE_OFFSET + " INTEGER NOT NULL DEFAULT 0,"
					+ IssueData.IS_ISSUE_LANDSCAPE + " INTEGER NOT NULL DEFAULT 0,"
					+ IssueData.ISSUE_DELETED + " TEXT NOT NULL DEFAULT 'NO',"
					+ IssueData.DEFAULT_CLIPPING_URL + " TEXT ,"
					+ IssueData.DEFAULT_CLIPPING_TEXT + " TEXT ,"
					+ IssueData.ISSUE_INVALID + " INTEGER NOT NULL DEFAULT 0,"
					+ IssueData.RESOLUTION_USED + " TEXT NOT NULL DEFAULT '',"
					+ IssueData.DOWNLOAD_PROGRESS + " INTEGER NOT NULL DEFAULT 0,"
					+ IssueData.PREVIEW_PROGRESS + " INTEGER NOT NULL DEFAULT 0,"
					+ IssueData.PURCHASE_STATUS + " INTEGER NOT NULL DEFAULT 0,"
					+ IssueData.LAST_READ_PAGE + " INTEGER NOT NULL DEFAULT 0,"
					+ IssueData.MAZ_PRODUCT_ID + " TEXT ,"
					+ IssueData.ISSUE_LOCALIZED_PRICE + " TEXT NOT NULL DEFAULT '',"
					+ "PRIMARY KEY (" + IssueData.PRODUCT_ID + "),"
					+ "UNIQUE (" + IssueData.PRODUCT_ID + ")" 
					+ ");");
		}

		private void createSubscriptionTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + SubscriptionData.TABLE_NAME + " ("
					+ SubscriptionData.PRODUCT_ID + " TEXT NOT NULL,"
					+ SubscriptionData.SUBSCRIPTION_PRICE + " REAL NOT NULL DEFAULT 0,"
					+ SubscriptionData.FREE_TRIAL + " TEXT ,"
					+ SubscriptionData.PREFERRED_FREE_TRIAL + " INTEGER DEFAULT 0,"
					+ SubscriptionData.SUBSCRIPTION_INVALID + " INTEGER NOT NULL DEFAULT 0,"
					+ SubscriptionData.PURCHASE_STATUS + " INTEGER NOT NULL DEFAULT 0,"
					+ SubscriptionData.SUBSCRIPTION_START_DATE + " TEXT NOT NULL DEFAULT '',"
					+ SubscriptionData.SUBSCRIPTION_END_DATE + " TEXT NOT NULL DEFAULT '',"
					+ SubscriptionData.SUBSCRIPTION_LOCALIZED_PRICE + " TEXT NOT NULL DEFAULT '',"
					+ "PRIMARY KEY (" + SubscriptionData.PRODUCT_ID + "),"
					+ "UNIQUE (" + SubscriptionData.PRODUCT_ID + ")" 
					+ ");");
		}

		private void createLinkTable(SQLiteDatabase db) {
			// The key is the pair of link id and product id, so the same link id can appear once
			// for each product.
			db.execSQL("CREATE TABLE " + LinkData.TABLE_NAME + " ("
					+ LinkData.LINK_ID + " INTEGER NOT NULL DEFAULT 0,"
					+ LinkData.PAGE + " INTEGER NOT NULL DEFAULT 0,"
					+ LinkData.LINK_X1 + " INTEGER NOT NULL DEFAULT 0,"
					+ LinkData.LINK_Y1 + " INTEGER NOT NULL DEFAULT 0,"
					+ LinkData.LINK_X2 + " INTEGER NOT NULL DEFAULT 0,"
					+ LinkData.LINK_Y2 + " INTEGER NOT NULL DEFAULT 0,"
					+ LinkData.LINK_HEIGHT + " INTEGER NOT NULL DEFAULT 0,"
					+ LinkData.LINK_WIDTH + " INTEGER NOT NULL DEFAULT 0,"
					+ LinkData.LINK_URL + " TEXT NOT NULL DEFAULT '',"
					+ LinkData.LINK_TYPE + " TEXT NOT NULL DEFAULT '',"
					+ LinkData.LINK_MODIFIED + " TEXT NOT NULL DEFAULT '',"
					+ LinkData.LINK_CREATED + " TEXT NOT NULL DEFAULT '',"
					+ LinkData.LINK_AUTO_TRIGGER + " INTEGER NOT NULL DEFAULT 0,"
					+ LinkData.LINK_FULL_SCREEN + " INTEGER NOT NULL DEFAULT 0,"
					+ LinkData.LINK_INLINE + " INTEGER NOT NULL DEFAULT 0,"
					+ LinkData.LINK_CLIPPINGS_URL + " INTEGER NOT NULL DEFAULT 0,"
					+ LinkData.TRIGGER_ID + " INTEGER NOT NULL DEFAULT 0,"
					+ LinkData.TRIGGER_URL + " TEXT NOT NULL DEFAULT '',"
					+ LinkData.TRIGGER_X1 + " INTEGER NOT NULL DEFAULT 0,"
					+ LinkData.TRIGGER_Y1 + " INTEGER NOT NULL DEFAULT 0,"
					+ LinkData.TRIGGER_X2 + " INTEGER NOT NULL DEFAULT 0,"
					+ LinkData.TRIGGER_Y2 + " INTEGER NOT NULL DEFAULT 0,"
					+ LinkData.LINK_DEFAULT_CLIPPING_TEXT + " TEXT ,"
					+ LinkData.LINK_NAME + " TEXT, "
					+ LinkData.LINK_INVALID + " INTEGER NOT NULL DEFAULT 0,"
					+ LinkData.PRODUCT_ID + " TEXT NOT NULL DEFAULT '',"
					+ "PRIMARY KEY (" + LinkData.LINK_ID + "," + LinkData.PRODUCT_ID +"),"
					+ "UNIQUE (" + LinkData.LINK_ID + "," + LinkData.PRODUCT_ID +")" 
					+ ");");
		}
	}

	public static final class IssueData implements BaseColumns {
	 
		/**
	     * The database table used to hold the Issue data
	     */
	    public static final String TABLE_NAME = "issues";
	
	    /**
	     * The default sort order for this table, which sorts by cover date
	     */
	    public static final String DEFAULT_SORT_ORDER = "cover_date COLLATE LOCALIZED DESC";
	
	    /**
	     * Product Id of the Issue.
	     */
	    public static final String PRODUCT_ID = BaseColumns._ID;
	
	    /**
	     * Issue Name
	     */
	    public static final String ISSUE_NAME = "issue_name";
	
	    /**
	     * Issue Description
	     */
	    public static final String ISSUE_DESCRIPTION = "issue_description";
	
	    /**
	     * Issue Price
	     */
	    public static final String ISSUE_PRICE = "issue_price";
	
	    /**
	     * Issue Last Modified Date
	     */
	    public static final String ISSUE_LAST_MODIFIED = "issue_last_modified";
	
	    /**
	     * Cover Date of Issue
	     */
	    public static final String COVER_DATE = "cover_date";
	
	    /**
	     * BasePath
	     */
	    public static final String BASE_PATH = "base_path";
	
	    /**
	     * Maz Trigger Api URL
	     */
	    public static final String ISSUELINK_URL = "issuelink_url";
	
	    /**
	     * Last Modified of the Issue from Maz Trigger Api
	     */
	    public static final String LINKS_LAST_MODIFIED = "links_last_modified";
	
	    /**
	     * Is it a table of contents
	     */
	    public static final String TABLE_OF_CONTENTS = "table_of_contents";
	
	    /**
	     * Offset for the Page no. incase there are unnumbered pages (like cover page, 2nd cover page etc)
	     */
	    public static final String PAGE_OFFSET = "page_offset";
	
	    /**
	     * Is the issue landscape
	     */
	    public static final String IS_ISSUE_LANDSCAPE = "is_issue_landscape";
	
	    /**
	     * Is the issue deleted
	     */
	    public static final String ISSUE_DELETED = "issue_deleted";
	
	    /**
	     * Default clipping URL 
	     */
	    public static final String DEFAULT_CLIPPING_URL = "default_clipping_url";
	
	    /**
	     * Default clipping share text
	     */
	    public static final String DEFAULT_CLIPPING_TEXT = "default_clipping_text";
	
	    /**
	     * Is the issue invalid
	     */
	    public static final String ISSUE_INVALID = "issue_invalid";
	
	    /**
	     * Resolution Used to display the pages of the issue.
	     */
	    public static final String RESOLUTION_USED = "resolution_used";
	
	    /**
	     * Download Progress of the Issue
	     */
	    public static final String DOWNLOAD_PROGRESS = "download_progress";
	
	    /**
	     * Preview Progress of the Issue
	     */
	    public static final String PREVIEW_PROGRESS = "preview_progress";
	
	    /**
	     * Purchase Status the Issue
	     */
	    public static final String PURCHASE_STATUS = "purchase_status";
	
	    /**
	     * Last Read Page of the Issue
	     */
	    public static final String LAST_READ_PAGE = "last_read_page";
	
	    /**
	     * Maz Product ID for the Issue
	     */
	    public static final String MAZ_PRODUCT_ID = "maz_product_id";
	
	    /**
	     * Product Price string localised to the user's locale.
	     */
	    public static final String ISSUE_LOCALIZED_PRICE = "issue_localized_price";

	    /**
	     * The content:// style URL for this table
	     */
	    public static final Uri CONTENT_URI = Uri
	            .parse("content://" + PublicationProvider.AUTHORITY + "/issues");
	
	    /**
	     * Append one product id as the last segment; the provider decodes that segment before
	     * matching it.
	     */
	    public static final Uri CONTENT_ID_URI_BASE = Uri
	            .parse("content://" + PublicationProvider.AUTHORITY + "/issues/");
	
	
	    /**
	     * The MIME type of {@link #CONTENT_URI} providing a directory of issues.
	     */
	    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
	            + "/vnd.filterer.issues";

	    /**
	     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single issue.
	     */
	    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
	            + "/vnd.filterer.issues";
	
	
	   /**
	     * No public constructor since this is a utility class
	     */
	    private IssueData() {
	    }
	}


	public static final class SubscriptionData implements BaseColumns {
	 
		/**
	     * The database table used to hold the Subscription data
	     */
	    public static final String TABLE_NAME = "subscription";
	
	    /**
	     * The default sort order for this table, which sorts by product id
	     */
	    public static final String DEFAULT_SORT_ORDER = "_id COLLATE LOCALIZED ASC";
	
	    
	    /**
	     * Extension of dummy subscription product IDs
	     */
	    public static final String DUMMY_SUB_EXTENSION = ".sub";

	    /**
	     * Product ID of the print subscription
	     */
	    public static final String PRODUCT_ID_PRINT_SUB = "print" + DUMMY_SUB_EXTENSION;

	    /**
	     * Product Id of the Subscription.
	     */
	    public static final String PRODUCT_ID = BaseColumns._ID;
	
	    /**
	     * Subscription Price
	     */
	    public static final String SUBSCRIPTION_PRICE = "subscription_price";
	
	    /**
	     * Free Trial
	     */
	    public static final String FREE_TRIAL = "free_trial";
	
	    /**
	     * Preferred Free Trial
	     */
	    public static final String PREFERRED_FREE_TRIAL = "preferred_free_trial";
	
	    /**
	     * Is the subscription invalid
	     */
	    public static final String SUBSCRIPTION_INVALID = "subscription_invalid";
	
	    /**
	     * Purchase Status the Subscription
	     */
	    public static final String PURCHASE_STATUS = "purchase_status";
	
	    /**
	     * Subscription Start Date
	     */
	    public static final String SUBSCRIPTION_START_DATE = "subscription_start_date";
	
	    /**
	     * Subscription End Date
	     */
	    public static final String SUBSCRIPTION_END_DATE = "subscription_end_date";


	    /**
	     * Product Price localised to the user's locale.
	     */
	    public static final String SUBSCRIPTION_LOCALIZED_PRICE = "subscription_localized_price";

	    /**
	     * The content:// style URL for this table
	     */
	    public static final Uri CONTENT_URI = Uri
	            .parse("content://" + PublicationProvider.AUTHORITY + "/subscription");

	    public static final Uri CONTENT_ID_URI_BASE = Uri
	            .parse("content://" + PublicationProvider.AUTHORITY + "/subscription/");
	
	    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
	            + "/vnd.filterer.subscription";

	    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
	            + "/vnd.filterer.subscription";
	
	
	   /**
	     * No public constructor since this is a utility class
	     */
	    private SubscriptionData() {
	    }
	}


	public static final class LinkData implements BaseColumns {
	 
		/**
	     * The database table used to hold the Link data
	     */
	    public static final String TABLE_NAME = "links";
	
	    /**
	     * The default sort order for this table, which sorts by product id and page
	     */
	    public static final String DEFAULT_SORT_ORDER = "product_id COLLATE LOCALIZED DESC, page ASC";
	
	    /**
	     * Id of the Link.
	     */
	    public static final String LINK_ID = BaseColumns._ID;

	    /**
	     * Page No. of the Link
	     */
	    public static final String PAGE = "page";
	
	    /**
	     * Link X1 value
	     */
	    public static final String LINK_X1 = "link_x1";
	
	    /**
	     * Link Y1 value
	     */
	    public static final String LINK_Y1 = "link_y1";
	
	    /**
	     * Link X2 value
	     */
	    public static final String LINK_X2 = "link_x2";
	
	    /**
	     * Link Y2 value
	     */
	    public static final String LINK_Y2 = "link_y2";
	
	    /**
	     * Link Height Value
	     */
	    public static final String LINK_HEIGHT = "link_height";

	    /**
	     * Link Width Value
	     */
	    public static final String LINK_WIDTH = "link_width";

	    /**
	     * URL to be pointed by the Link
	     */
	    public static final String LINK_URL = "link_url";

	    /**
	     * Type of the Link
	     */
	    public static final String LINK_TYPE = "link_type";

	    /**
	     * Last Modified Date of the Link
	     */
	    public static final String LINK_MODIFIED = "link_modified";

	    /**
	     * Created Date of the Link
	     */
	    public static final String LINK_CREATED = "link_created";

	    /**
	     * Is the Auto Trigger enabled
	     */
	    public static final String LINK_AUTO_TRIGGER = "link_auto_trigger";

	    /**
	     * Is the Link to be opened as FullScreen
	     */
	    public static final String LINK_FULL_SCREEN = "link_full_screen";

	    /**
	     * Is this an inline Link
	     */
	    public static final String LINK_INLINE = "link_inline";

	    /**
	     * Clipping from the Link
	     */
	    public static final String LINK_CLIPPINGS_URL = "link_clippings_url";

	    /**
	     * TriggerID of the Link
	     */
	    public static final String TRIGGER_ID = "trigger_id";

	    /**
	     * Trigger URL of the Link
	     */
	    public static final String TRIGGER_URL = "trigger_url";

	    /**
	     * TriggerX1 Value of the Link
	     */
	    public static final String TRIGGER_X1 = "trigger_x1";
	
	    /**
	     * Trigger Y1 Value of the Link
	     */
	    public static final String TRIGGER_Y1 = "trigger_y1";
	
	    /**
	     * Trigger X2 Value of the Link
	     */
	    public static final String TRIGGER_X2 = "trigger_x2";
	
	    /**
	     * Trigger Y2 Value of the Link
	     */
	    public static final String TRIGGER_Y2 = "trigger_y2";

	    /**
	     * Default clipping share text for the Link
	     */
	    public static final String LINK_DEFAULT_CLIPPING_TEXT = "default_clipping_text";

	    /**
	     * Name of the link
	     */
	    public static final String LINK_NAME = "link_name";


	    /**
	     * Is this an invalid Link
	     */
	    public static final String LINK_INVALID = "link_invalid";

	    /**
	     * ProductID to which the link belong to
	     */
	    public static final String PRODUCT_ID = "product_id";

	    /**
	     * The content:// style URL for this table
	     */
	    public static final Uri CONTENT_URI = Uri
	            .parse("content://" + PublicationProvider.AUTHORITY + "/links");
	
	    public static final Uri CONTENT_ID_URI_BASE = Uri
	            .parse("content://" + PublicationProvider.AUTHORITY + "/links/");
	
	
	    /**
	     * The MIME type of {@link #CONTENT_URI} providing a directory of links.
	     */
	    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
	            + "/vnd.filterer.links";

	    /**
	     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single link.
	     */
	    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
	            + "/vnd.filterer.links";
	
	   /**
	     * No public constructor since this is a utility class
	     */
	    private LinkData() {
	    }
	}
}
