package com.torritra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the utilities the jobs rest on: prices from store texts, dummy subscriptions, dates
 * that sort as text, hashtags.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void pricesFromStoreTexts() {
		assertEquals(1.99, Utils.convertToPrice("$1.99"), 1e-9);
		assertEquals(1.99, Utils.convertToPrice("1,99 €"), 1e-9);
		assertEquals(1234.56, Utils.convertToPrice("1.234,56 kr"), 1e-9);
		assertEquals(1234.5, Utils.convertToPrice("US$1,234.5 / month 2"), 1e-9);
		assertEquals(1234, Utils.convertToPrice("¥1 234"), 1e-9);
		assertEquals(0.99, Utils.convertToPrice(".99"), 1e-9);
		for (String odd : new String[] { null, "", "Free", "€ ." }) {
			assertEquals(0, Utils.convertToPrice(odd), 0);
		}
	}

	@Test
	public void dummySubscriptionsAreNotSold() {
		assertFalse(Utils.isSubscriptionAvailable("print.sub"));
		assertFalse(Utils.isSubscriptionAvailable(""));
		assertTrue(Utils.isSubscriptionAvailable("com.torritra.samplebrand.sub.monthly"));
	}

	@Test
	public void datesSortAsText() {
		String today = Utils.getCurrentDate();
		assertTrue(today.matches("\\d{4}-\\d{2}-\\d{2}"));
		assertTrue(Utils.getDistantPastDate().compareTo(Utils.getPreviousDate()) < 0);
		assertTrue(Utils.getPreviousDate().compareTo(today) < 0);
		assertTrue(Utils.getNextValidationDate().compareTo(today) > 0);
		assertTrue(Utils.parseDate("2026-01-02 00:00:01").after(Utils.parseDate("2026-01-01 23:59:59")));
		assertEquals(0, Utils.parseDate("yesterday").getTime());
	}

	@Test
	public void hashtagsInOrder() {
		assertEquals(Arrays.asList("#samplebrand", "#business", "#reference"), Utils.getTagsFromText("#samplebrand,#business,#reference"));
		assertEquals("http_//a.example/x_y/p-1.zip", Utils.ReplaceNonFilePathCharacters("http://a.example/x?y/p-1.zip"));
	}
}
