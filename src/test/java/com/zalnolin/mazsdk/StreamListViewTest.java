/*
 * Launches StreamActivity and drives its StreamListView, and the ListView inside it, with
 * hand-made MotionEvents. The tests check four things: rows neither scroll nor are intercepted
 * while the image overlay holds an image, and both work after resetData; an empty view stands in
 * for a list with no rows; IndexOutOfBoundsException from a row's draw or touch is logged under
 * "StreamListView" rather than thrown; and a pull from the top overscrolls the wrapper and springs
 * back. showRows, drag and intercepts build the rows and gestures, and launch gives each test a
 * fresh activity.
 */
package com.zalnolin.mazsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torritra.svcontractor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StreamListViewTest {
	private StreamActivity activity;
	private StreamListView streamList;
	private ListView list;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(StreamActivity.class).setup().get();
		streamList = (StreamListView) activity.findViewById(R.id.stream_list);
		// Row scrolling and interception are tested on this inner ListView directly, while
		// overscroll drags go to streamList itself.
		list = streamList.mRefreshableView;
	}

	private void showRows(int count) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			rows.add("row " + i);
		}
		// Each call replaces the adapter; idling the main looper runs the posted layout so that
		// children exist before any assertion.
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		ShadowLooper.idleMainLooper();
	}

	/** Sends down, moves from y to toY in steps, and (if up) up, to the given view. */
	private void drag(View target, int y, int toY, boolean up) {
		// Every event shares this downTime, so down, moves and up form one gesture.
		long time = SystemClock.uptimeMillis();
		target.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 5; i++) {
			// Five even steps; for y 300 to 100 the moves land at 260, 220, 180, 140 and 100, each
			// 10 ms apart.
			target.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, MotionEvent.ACTION_MOVE, 50, y + (toY - y) * i / 5, 0));
		}
		// With up false the gesture stays open, so a test can read the overscroll while the pull
		// is still held.
		if (up) {
			target.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, 50, toY, 0));
		}
		ShadowLooper.idleMainLooper();
	}

	/** Whether the list takes a gesture from its rows: a down, then a move well past the touch slop. */
	private boolean intercepts() {
		long time = SystemClock.uptimeMillis();
		list.onInterceptTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 300, 0));
		// A 200-pixel move from y 300 to 100; true means the list takes the gesture from its rows.
		return list.onInterceptTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 50, 100, 0));
	}

	@Test
	public void showsRowsAndScrollsExceptInSelectedMode() {
		showRows(40);
		assertTrue(list.getChildCount() > 0);
		assertEquals("row 0", ((TextView) list.getChildAt(0)).getText().toString());

		ImageOverlayView overlay = (ImageOverlayView) activity.findViewById(R.id.image_overlay);
		// With an image set on the overlay, the same drag that scrolls later must leave row 0 at
		// position 0 with top 0.
		overlay.initParams(null, new Rect(0, 0, 40, 40), "http://resources.example/c.png", new Point(40, 40), 0f);
		assertFalse(intercepts());
		drag(list, 300, 100, true);
		assertEquals(0, list.getFirstVisiblePosition());
		assertEquals(0, list.getChildAt(0).getTop());

		// After resetData(true) the drag scrolls again; the check accepts either a partly scrolled
		// first row or a later first position.
		overlay.resetData(true);
		drag(list, 300, 100, true);
		assertTrue(list.getChildAt(0).getTop() < 0 || list.getFirstVisiblePosition() > 0);
		assertTrue(intercepts());
	}

	@Test
	public void emptyViewStandsInForAnEmptyList() {
		TextView empty = new TextView(activity);
		list.setEmptyView(empty);
		// setEmptyView on the inner list adds the view to streamList, its wrapper, not to the
		// list.
		assertSame(streamList, empty.getParent());
		assertSame(empty, list.getEmptyView());
		showRows(0);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		showRows(3);
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void indexErrorsInDrawAndTouchAreLoggedNotThrown() {
		// One 80-pixel row whose draw and dispatchTouchEvent always throw, so each call below
		// produces exactly one log entry.
		list.setAdapter(new BaseAdapter() {
			public int getCount() {
				return 1;
			}

			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				View row = new View(parent.getContext()) {
					@Override
					public void draw(Canvas canvas) {
						throw new IndexOutOfBoundsException("draw");
					}

					@Override
					public boolean dispatchTouchEvent(MotionEvent event) {
						throw new IndexOutOfBoundsException("touch");
					}
				};
				// The fixed height places the row at the top, so the touch at y 20 lands on it.
				row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
				return row;
			}
		});
		ShadowLooper.idleMainLooper();
		list.draw(new Canvas(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888)));
		long time = SystemClock.uptimeMillis();
		// The touch is caught and reported as not handled; with the draw above, two entries are
		// logged.
		assertFalse(list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 20, 0)));
		assertEquals(2, ShadowLog.getLogsForTag("StreamListView").size());
	}

	@Test
	public void touchOverscrollPullsFromTheStartOnlyAndSpringsBack() {
		showRows(3);
		// Three rows do not fill the list, so a downward drag from y 100 to 300 at the start pulls
		// the wrapper to a negative scrollY.
		drag(streamList, 100, 300, false);
		assertTrue(streamList.getScrollY() < 0);
		long time = SystemClock.uptimeMillis();
		streamList.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 50, 300, 0));
		// Releasing and idling a second lets the spring-back run to completion, back to 0.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, streamList.getScrollY());

		// Pulling from the end is not allowed in the default mode.
		drag(streamList, 120, 10, false);
		// An upward drag from 120 to 10 would pull from the end, which the default mode refuses,
		// so scrollY stays 0.
		assertEquals(0, streamList.getScrollY());
	}
}
