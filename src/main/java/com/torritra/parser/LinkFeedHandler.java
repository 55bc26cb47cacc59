package com.torritra.parser;

import android.content.ContentValues;

import com.torritra.provider.PublicationProvider.LinkData;
import com.torritra.ui.MagAppZineApp;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an issue's link feed, which LinkParserTask fetches after deleting the issue's links:
 * <pre>
 * &lt;links&gt;
 *   &lt;link&gt;&lt;link_id&gt;1&lt;/link_id&gt;&lt;page&gt;1&lt;/page&gt;&lt;link_x1&gt;10&lt;/link_x1&gt; ...&lt;/link&gt;
 * &lt;/links&gt;
 * </pre>
 * Each link becomes a row of the links table for the issue, its fields named as the columns
 * (link_id giving the _id). A link whose link_id, page, link_x1, link_y1, link_x2, link_y2 (whole
 * numbers) or link_url is missing or unreadable is stored with link_invalid = 1; one without a
 * readable link_id under a negative running number.
 */
public class LinkFeedHandler extends DefaultHandler {
	
	private static final String[] REQUIRED_NUMBERS = { LinkData.PAGE, LinkData.LINK_X1, LinkData.LINK_Y1, LinkData.LINK_X2, LinkData.LINK_Y2 };
	private static final String[] NUMBERS = { LinkData.LINK_HEIGHT, LinkData.LINK_WIDTH, LinkData.LINK_AUTO_TRIGGER, LinkData.LINK_FULL_SCREEN,
			LinkData.LINK_INLINE, LinkData.LINK_CLIPPINGS_URL, LinkData.TRIGGER_ID, LinkData.TRIGGER_X1, LinkData.TRIGGER_Y1,
			LinkData.TRIGGER_X2, LinkData.TRIGGER_Y2 };
	private static final String[] TEXTS = { LinkData.LINK_URL, LinkData.LINK_TYPE, LinkData.LINK_MODIFIED, LinkData.LINK_CREATED,
			LinkData.TRIGGER_URL, LinkData.LINK_DEFAULT_CLIPPING_TEXT, LinkData.LINK_NAME };
	
	private final MagAppZineApp mApp;
	private final String mProductId;
	private final StringBuilder mText = new StringBuilder();
	private HashMap<String, String> mLink = null;
	private int mDepth = 0;
	private int mUnnumbered = 0;
	
	public LinkFeedHandler(MagAppZineApp app, String productId) {
		
		mApp = app;
		mProductId = productId;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		
		mDepth++;
		mText.setLength(0);
		if (mDepth == 2 && qName.equals("link")) {
			mLink = new HashMap<String, String>();
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		
		mText.append(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
		
		if (mDepth == 3 && mLink != null) {
			mLink.put(qName, mText.toString().trim());
		} else if (mDepth == 2 && mLink != null) {
			storeLink(mLink);
			mLink = null;
		}
		mText.setLength(0);
		mDepth--;
	}
	
	private void storeLink(HashMap<String, String> link) {
		
		ContentValues values = new ContentValues();
		Integer linkId = IssueFeedHandler.number(link, "link_id");
		boolean invalid = (linkId == null);
		values.put(LinkData.LINK_ID, invalid ? --mUnnumbered : linkId);
		for (String column : REQUIRED_NUMBERS) {
			Integer number = IssueFeedHandler.number(link, column);
			invalid |= (number == null);
			values.put(column, number == null ? 0 : number);
		}
		for (String column : NUMBERS) {
			Integer number = IssueFeedHandler.number(link, column);
			values.put(column, number == null ? 0 : number);
		}
		for (String column : TEXTS) {
			values.put(column, IssueFeedHandler.text(link, column));
		}
		invalid |= IssueFeedHandler.text(link, LinkData.LINK_URL).isEmpty();
		values.put(LinkData.LINK_INVALID, invalid ? 1 : 0);
		values.put(LinkData.PRODUCT_ID, mProductId);
		mApp.getContentResolver().insert(LinkData.CONTENT_URI, values);
	}
}
