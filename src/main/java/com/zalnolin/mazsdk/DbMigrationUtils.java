/*
 * Copies every row of three tables served by OldPublicationProvider (links, issues and
 * subscriptions) into the matching tables of PublicationProvider, with one ContentResolver insert
 * per row. Each method queries all columns of its old table and rebuilds a ContentValues from a
 * fixed list of column names. It copies each value with getInt or getString as listed, except the
 * issue and subscription prices, which pass through Utils.convertToPrice. The three methods share
 * no state and do not call each other, so the caller sets their order, and none of them removes
 * the old rows.
 */
package com.zalnolin.mazsdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.torritra.provider.OldPublicationProvider;
import com.torritra.provider.PublicationProvider;
import com.torritra.util.Utils;

public class DbMigrationUtils {


	/**
	 * Reads every link row from the old provider and inserts a copy into the new link table,
	 * keeping the old _id values.
	 */
	public static void insertOldLinkDataToNewEncryptedDb(Context context) {
		// Null projection, selection, arguments and sort order request every column of every row.
		Cursor linkCursor = context.getContentResolver().query(OldPublicationProvider.LinkData.CONTENT_URI,null,null,null,null);
		// A null cursor or an empty result skips the copy loop, and moveToFirst must succeed
		// before the do-while reads its first row.
		if(linkCursor != null && 
				linkCursor.getCount() > 0 && linkCursor.moveToFirst()) {
			do {
				ContentValues values = new ContentValues();
				// getColumnIndex returns -1 for a name the old table lacks, so every column listed
				// here must exist in the old schema for the getter to read a value.
				values.put("_id", linkCursor.getInt(linkCursor.getColumnIndex("_id")));
				values.put("page", linkCursor.getInt(linkCursor.getColumnIndex("page")));
				values.put("link_x1", linkCursor.getInt(linkCursor.getColumnIndex("link_x1")));
				values.put("link_y1", linkCursor.getInt(linkCursor.getColumnIndex("link_y1")));
				values.put("link_x2", linkCursor.getInt(linkCursor.getColumnIndex("link_x2")));
				values.put("link_y2", linkCursor.getInt(linkCursor.getColumnIndex("link_y2")));
				values.put("link_height", linkCursor.getInt(linkCursor.getColumnIndex("link_height")));
				values.put("link_width", linkCursor.getInt(linkCursor.getColumnIndex("link_width")));
				values.put("link_url", linkCursor.getString(linkCursor.getColumnIndex("link_url")));
				values.put("link_type", linkCursor.getString(linkCursor.getColumnIndex("link_type")));
				values.put("link_modified", linkCursor.getString(linkCursor.getColumnIndex("link_modified")));
				values.put("link_created", linkCursor.getString(linkCursor.getColumnIndex("link_created")));
				values.put("link_auto_trigger", linkCursor.getInt(linkCursor.getColumnIndex("link_auto_trigger")));
				values.put("link_full_screen", linkCursor.getInt(linkCursor.getColumnIndex("link_full_screen")));
				values.put("link_inline", linkCursor.getInt(linkCursor.getColumnIndex("link_inline")));
				values.put("link_clippings_url", linkCursor.getInt(linkCursor.getColumnIndex("link_clippings_url")));
				values.put("trigger_id", linkCursor.getInt(linkCursor.getColumnIndex("trigger_id")));
				values.put("trigger_url", linkCursor.getString(linkCursor.getColumnIndex("trigger_url")));
				values.put("trigger_x1", linkCursor.getInt(linkCursor.getColumnIndex("trigger_x1")));
				values.put("trigger_y1", linkCursor.getInt(linkCursor.getColumnIndex("trigger_y1")));
				values.put("trigger_x2", linkCursor.getInt(linkCursor.getColumnIndex("trigger_x2")));
				values.put("trigger_y2", linkCursor.getInt(linkCursor.getColumnIndex("trigger_y2")));
				values.put("default_clipping_text", linkCursor.getString(linkCursor.getColumnIndex("default_clipping_text")));
				values.put("link_name", linkCursor.getString(linkCursor.getColumnIndex("link_name")));
				values.put("link_invalid", linkCursor.getInt(linkCursor.getColumnIndex("link_invalid")));
				values.put("product_id", linkCursor.getString(linkCursor.getColumnIndex("product_id")));
				// Each row is a separate insert with no batching or transaction, so a failure
				// part-way leaves the earlier rows already copied into the new table.
				context.getContentResolver().insert(PublicationProvider.LinkData.CONTENT_URI,values);
			}while(linkCursor.moveToNext());
		}
		
		// Closed outside the copy branch, so a cursor that came back empty is still released.
		if(linkCursor != null) {
			linkCursor.close();
		}
	}
	
	
	/**
	 * Same read, rebuild and insert pattern for issue rows, with its own column list.
	 */
	public static void insertOldIssueDataToNewEncryptedDb(Context context) {
		Cursor issueCursor = context.getContentResolver().query(OldPublicationProvider.IssueData.CONTENT_URI,null,null,null,null);
		if(issueCursor != null && 
				issueCursor.getCount() > 0 && issueCursor.moveToFirst()) {
			do {
				ContentValues values = new ContentValues();
				// Unlike the link table, _id is read and put as a string here.
				values.put("_id", issueCursor.getString(issueCursor.getColumnIndex("_id")));
				values.put("issue_name", issueCursor.getString(issueCursor.getColumnIndex("issue_name")));
				values.put("issue_description", issueCursor.getString(issueCursor.getColumnIndex("issue_description")));
				// The stored price text is converted by Utils.convertToPrice before the put, so
				// the new column holds that helper's result rather than the raw string.
				values.put("issue_price", Utils.convertToPrice(issueCursor.getString(issueCursor.getColumnIndex("issue_price"))));
				values.put("issue_last_modified", issueCursor.getString(issueCursor.getColumnIndex("issue_last_modified")));
				values.put("cover_date", issueCursor.getString(issueCursor.getColumnIndex("cover_date")));
				values.put("base_path", issueCursor.getString(issueCursor.getColumnIndex("base_path")));
				values.put("issuelink_url", issueCursor.getString(issueCursor.getColumnIndex("issuelink_url")));
				values.put("links_last_modified", issueCursor.getString(issueCursor.getColumnIndex("links_last_modified")));
				values.put("table_of_contents", issueCursor.getInt(issueCursor.getColumnIndex("table_of_contents")));
				values.put("page_offset", issueCursor.getInt(issueCursor.getColumnIndex("page_offset")));
				values.put("is_issue_landscape", issueCursor.getInt(issueCursor.getColumnIndex("is_issue_landscape")));
				values.put("issue_deleted", issueCursor.getString(issueCursor.getColumnIndex("issue_deleted")));
				values.put("default_clipping_url", issueCursor.getString(issueCursor.getColumnIndex("default_clipping_url")));
				values.put("default_clipping_text", issueCursor.getString(issueCursor.getColumnIndex("default_clipping_text")));
				values.put("issue_invalid", issueCursor.getInt(issueCursor.getColumnIndex("issue_invalid")));
				values.put("resolution_used", issueCursor.getString(issueCursor.getColumnIndex("resolution_used")));
				values.put("download_progress", issueCursor.getInt(issueCursor.getColumnIndex("download_progress")));
				values.put("preview_progress", issueCursor.getInt(issueCursor.getColumnIndex("preview_progress")));
				values.put("purchase_status", issueCursor.getInt(issueCursor.getColumnIndex("purchase_status")));
				values.put("last_read_page", issueCursor.getInt(issueCursor.getColumnIndex("last_read_page")));
				values.put("maz_product_id", issueCursor.getString(issueCursor.getColumnIndex("maz_product_id")));
				values.put("issue_localized_price", issueCursor.getString(issueCursor.getColumnIndex("issue_localized_price")));
				// One insert per issue row, again outside any transaction.
				context.getContentResolver().insert(PublicationProvider.IssueData.CONTENT_URI,values);
			}while(issueCursor.moveToNext());
		}
		
		// Released whether or not any rows were copied.
		if(issueCursor != null) {
			issueCursor.close();
		}
	}
	
	/**
	 * Same pattern for subscription rows, whose price also goes through Utils.convertToPrice.
	 */
	public static void insertOldSubscriptionDataToNewEncryptedDb(Context context) {
		Cursor subscriptionCursor = context.getContentResolver().query(OldPublicationProvider.SubscriptionData.CONTENT_URI,null,null,null,null);
		if(subscriptionCursor != null && 
				subscriptionCursor.getCount() > 0 && subscriptionCursor.moveToFirst()) {
			do {
				ContentValues values = new ContentValues();
				values.put("_id", subscriptionCursor.getString(subscriptionCursor.getColumnIndex("_id")));
				values.put("subscription_price", Utils.convertToPrice(subscriptionCursor.getString(subscriptionCursor.getColumnIndex("subscription_price"))));
				values.put("free_trial", subscriptionCursor.getString(subscriptionCursor.getColumnIndex("free_trial")));
				values.put("preferred_free_trial", subscriptionCursor.getInt(subscriptionCursor.getColumnIndex("preferred_free_trial")));
				values.put("subscription_invalid", subscriptionCursor.getInt(subscriptionCursor.getColumnIndex("subscription_invalid")));
				values.put("purchase_status", subscriptionCursor.getInt(subscriptionCursor.getColumnIndex("purchase_status")));
				values.put("subscription_start_date", subscriptionCursor.getString(subscriptionCursor.getColumnIndex("subscription_start_date")));
				values.put("subscription_end_date", subscriptionCursor.getString(subscriptionCursor.getColumnIndex("subscription_end_date")));
				values.put("subscription_localized_price", subscriptionCursor.getString(subscriptionCursor.getColumnIndex("subscription_localized_price")));
				// One insert per subscription row into the new provider's subscription URI.
				context.getContentResolver().insert(PublicationProvider.SubscriptionData.CONTENT_URI,values);
			}while(subscriptionCursor.moveToNext());
		}
		// Closed even when the query returned no rows.
		if(subscriptionCursor != null) {
			subscriptionCursor.close();
		}
	}
	
	
	
}
