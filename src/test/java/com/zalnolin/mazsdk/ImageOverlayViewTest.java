/*
 * Tests ImageOverlayView from StreamActivity's layout. initParams places a bitmap into given
 * bounds, with the scaling factor taken relative to the final image size. updateImage zooms,
 * rotates and moves it; setTransformationParams restores a saved state; resetData clears the
 * overlay. The mapped helper runs bitmap points through the image matrix and rounds them, so
 * expected screen positions are whole numbers. Without a bitmap, initParams falls back to a
 * memory-cached image, then to a placeholder the size of the bounds, and with zero-width bounds to
 * no image.
 */
package com.zalnolin.mazsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torritra.svcontractor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageOverlayViewTest {
	private StreamActivity activity;
	private ImageOverlayView overlay;

	@Before
	public void launch() {
		// setup() runs the activity lifecycle so that the layout, and with it the overlay, exists.
		activity = Robolectric.buildActivity(StreamActivity.class).setup().get();
		overlay = (ImageOverlayView) activity.findViewById(R.id.image_overlay);
	}

	private static Bitmap bitmap(int width, int height, int color) {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		return bmp;
	}

	/**
	 * Rounding removes float noise from the matrix mapping.
	 */
	private PointF mapped(float x, float y) {
		float[] point = { x, y };
		overlay.getImageMatrix().mapPoints(point);
		return new PointF(Math.round(point[0]), Math.round(point[1]));
	}

	/**
	 * The last child of a ViewGroup is drawn on top of its siblings.
	 */
	private static boolean isFrontmost(View view) {
		ViewGroup parent = (ViewGroup) view.getParent();
		return parent.getChildAt(parent.getChildCount() - 1) == view;
	}

	@Test
	public void placesZoomsRotatesMovesRestoresAndResets() {
		Bitmap source = bitmap(200, 100, Color.RED);
		// Bounds 100x50 at (10,20); the final image is 400x200, twice this bitmap.
		overlay.initParams(source, new Rect(10, 20, 110, 70), "http://resources.example/a.png", new Point(400, 200), 8f);

		Bitmap shown = overlay.getImageBitmap();
		assertSame(shown, ((BitmapDrawable) overlay.getDrawable()).getBitmap());
		assertEquals(200, shown.getWidth());
		// The shown bitmap has transparent corners while the source is still red at (0,0), so the
		// overlay shows a separate bitmap and leaves the source unchanged.
		assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
		assertEquals(0, Color.alpha(shown.getPixel(199, 99)));
		assertEquals(Color.RED, shown.getPixel(100, 50));
		assertEquals(Color.RED, source.getPixel(0, 0));
		// 0.5 is the bounds width 100 over the bitmap width 200; the translation is the bounds'
		// top-left (10,20).
		assertEquals(0.5f, overlay.getScalingFactor(), 1e-6);
		assertEquals(new Point(10, 20), overlay.getTranslation());
		// The matrix maps the bitmap's corners onto the bounds' corners: (0,0) to (10,20) and
		// (200,100) to (110,70).
		assertEquals(new PointF(10, 20), mapped(0, 0));
		assertEquals(new PointF(110, 70), mapped(200, 100));
		assertTrue(activity.isSelectedModeOn());

		// A zoom of 2 doubles the factor from 0.5 to 1, a turn of 90 is stored as -90, and the
		// move is (5,-5).
		overlay.updateImage(true, 2f, true, 90f, true, new PointF(5, -5));
		assertEquals(1f, overlay.getScalingFactor(), 1e-6);
		assertEquals(-90f, overlay.getRotationAngle(), 1e-6);
		// The centre (100,50) moves from (60,45) to (65,40); turned -90 degrees, the top-left
		// corner lands 50 left of and 100 below it.
		assertEquals(new PointF(65, 40), mapped(100, 50));
		assertEquals(new PointF(15, 140), mapped(0, 0));
		// The translation is the moved centre (65,40) less half the unrotated 200x100 image at
		// scale 1: 65-100=-35 and 40-50=-10.
		assertEquals(new Point(-35, -10), overlay.getTranslation());

		TransformationParams saved = new TransformationParams();
		saved.mScaleFactor = 0.25f;
		saved.mRotationFactor = 15f;
		saved.mTranslationX = 30;
		saved.mTranslationY = 40;
		overlay.setTransformationParams(saved);
		// 0.25 of the final size is 0.5 of this half-size bitmap.
		assertEquals(0.5f, overlay.getScalingFactor(), 1e-6);
		assertEquals(15f, overlay.getRotationAngle(), 1e-6);
		assertEquals(new Point(30, 40), overlay.getTranslation());

		overlay.resetData(true);
		// Resetting drops the drawable, brings the stream list container to the front and leaves
		// selected mode.
		assertNull(overlay.getDrawable());
		assertTrue(isFrontmost(activity.getStreamListContainerView()));
		assertFalse(activity.isSelectedModeOn());
	}

	@Test
	public void withoutBitmapUsesCachedImageThenPlaceholderThenNothing() {
		String url = "http://resources.example/b.png";
		// The cache entry is keyed by the URL plus a size suffix; initParams finds it even though
		// no bitmap is passed.
		ImageLoader.getInstance().getMemoryCache().put(url + "_30x60", bitmap(30, 60, Color.BLUE));
		overlay.initParams(null, new Rect(0, 0, 60, 60), url, null, 0f);
		assertEquals(30, overlay.getImageBitmap().getWidth());
		assertEquals(Color.BLUE, overlay.getImageBitmap().getPixel(0, 0));
		// The factor is 1 although the 30-wide cached bitmap is narrower than the 60-wide bounds.
		assertEquals(1f, overlay.getScalingFactor(), 1e-6);

		// With nothing cached for this URL, the placeholder is a bitmap the size of the bounds,
		// 60x40, filled with PLACEHOLDER_COLOR.
		overlay.initParams(null, new Rect(0, 0, 60, 40), "http://resources.example/none.png", null, 0f);
		assertEquals(60, overlay.getImageBitmap().getWidth());
		assertEquals(40, overlay.getImageBitmap().getHeight());
		assertEquals(StreamUtils.PLACEHOLDER_COLOR, overlay.getImageBitmap().getPixel(0, 0));

		// Zero-width bounds give no placeholder at all: neither a bitmap nor a drawable.
		overlay.initParams(null, new Rect(0, 0, 0, 40), "http://resources.example/none.png", null, 0f);
		assertNull(overlay.getImageBitmap());
		assertNull(overlay.getDrawable());
	}
}
