package com.torritra.util;

import android.content.Context;

import com.torritra.provider.PublicationProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * The one format of cover dates and subscription dates; such dates sort as text.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * The format of a feed's last-modified text.
	 */
	private static final String FEED_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Days until the print subscription is checked with the server again.
	 */
	private static final int VALIDATION_INTERVAL_DAYS = 7;

	/**
	 * Page widths in which every issue's pages are published, smallest first.
	 */
	private static final int[] PAGE_RESOLUTIONS = { 768, 1024, 1536, 2048 };

	private static final Pattern HASHTAG = Pattern.compile("#[^\\s,#]+");

	/**
	 * The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String generateMd5String(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform has to provide MD5.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The number in a price text such as "$1.99", "1,99 €" or "1.234,56 kr". The last '.' or ','
	 * is the decimal mark when one or two digits follow it; other marks, and spaces or
	 * apostrophes between digits, group thousands. Text before the number is skipped and the
	 * number ends at the first other character. 0 when there is no number.
	 */
	public static double convertToPrice(String priceText) {
		if (priceText == null) {
			return 0;
		}
		StringBuilder digits = new StringBuilder();
		int decimals = -1;
		for (int i = 0; i < priceText.length(); i++) {
			char ch = priceText.charAt(i);
			boolean nextIsDigit = i + 1 < priceText.length() && isDigit(priceText.charAt(i + 1));
			if (isDigit(ch)) {
				digits.append(ch);
				if (decimals >= 0) {
					decimals++;
				}
			} else if ((ch == '.' || ch == ',') && (digits.length() > 0 || nextIsDigit)) {
				decimals = 0;
			} else if (digits.length() > 0 && !(nextIsDigit && (Character.isSpaceChar(ch) || ch == '\''))) {
				break;
			}
		}
		if (digits.length() == 0) {
			return 0;
		}
		if (decimals == 1 || decimals == 2) {
			digits.insert(digits.length() - decimals, '.');
		}
		return Double.parseDouble(digits.toString());
	}

	private static boolean isDigit(char ch) {
		return ch >= '0' && ch <= '9';
	}

	/**
	 * The hashtags of the text ("#samplebrand,#business" gives "#samplebrand", "#business"), in
	 * order.
	 */
	public static List<String> getTagsFromText(String text) {
		List<String> tags = new ArrayList<String>();
		if (text != null) {
			Matcher matcher = HASHTAG.matcher(text);
			while (matcher.find()) {
				tags.add(matcher.group());
			}
		}
		return tags;
	}

	/**
	 * False for an empty id and for the dummy subscriptions (ids ending in
	 * DUMMY_SUB_EXTENSION, such as print.sub), which the store does not sell.
	 */
	public static boolean isSubscriptionAvailable(String productId) {
		return productId != null && productId.length() > 0
				&& !productId.endsWith(PublicationProvider.SubscriptionData.DUMMY_SUB_EXTENSION);
	}

	public static String getCurrentDate() {
		return formatDayFromToday(0);
	}

	public static String getPreviousDate() {
		return formatDayFromToday(-1);
	}

	/**
	 * A date before any issue's cover date.
	 */
	public static String getDistantPastDate() {
		return "1970-01-01";
	}

	/**
	 * The day the print subscription is next checked with the server.
	 */
	public static String getNextValidationDate() {
		return formatDayFromToday(VALIDATION_INTERVAL_DAYS);
	}

	private static String formatDayFromToday(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, days);
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(calendar.getTime());
	}

	/**
	 * The date of a feed's "yyyy-MM-dd HH:mm:ss" text; new Date(0) for an unreadable one.
	 */
	public static Date parseDate(String text) {
		if (text != null) {
			try {
				return new SimpleDateFormat(FEED_DATE_FORMAT, Locale.US).parse(text);
			} catch (ParseException e) {
			}
		}
		return new Date(0);
	}

	/**
	 * The stream's bytes read to the end as UTF-8 text; null when reading fails.
	 */
	public static String convertStreamToString(InputStream inputStream) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			int count;
			while ((count = inputStream.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
		} catch (IOException e) {
			return null;
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * The text with every character outside A-Z, a-z, 0-9, '.', '_', '/' and '-' replaced by '_'.
	 */
	public static String ReplaceNonFilePathCharacters(String text) {
		return text.replaceAll("[^A-Za-z0-9._/-]", "_");
	}

	/**
	 * The smallest published page width that covers the screen's width, or the largest one for a
	 * wider screen. The same widths are published for every issue, so basePath does not change
	 * the choice.
	 */
	public static String makeBestResolution(Context context, String basePath) {
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		for (int resolution : PAGE_RESOLUTIONS) {
			if (resolution >= screenWidth) {
				return String.valueOf(resolution);
			}
		}
		return String.valueOf(PAGE_RESOLUTIONS[PAGE_RESOLUTIONS.length - 1]);
	}
}
