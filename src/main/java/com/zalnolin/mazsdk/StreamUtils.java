package com.zalnolin.mazsdk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

/**
 * Bitmap helpers of the stream, and whether a stream animation is running.
 */
public class StreamUtils {

	/** Light grey, the colour of a placeholder image. */
	static final int PLACEHOLDER_COLOR = 0xffdddddd;

	private static StreamUtils mInstance;

	private StreamUtils() {
	}

	public static synchronized StreamUtils getInstance() {
		if (mInstance == null) {
			mInstance = new StreamUtils();
		}
		return mInstance;
	}

	/**
	 * A plain placeholder bitmap of the given size, or null when a side is not positive.
	 */
	public Bitmap getStreamPlaceholderImage(int width, int height) {
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap placeholder = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		placeholder.eraseColor(PLACEHOLDER_COLOR);
		return placeholder;
	}

	public Bitmap getBitmapCopy(Bitmap bitmap, boolean isMutable) {
		if (bitmap == null) {
			return null;
		}
		Bitmap.Config config = bitmap.getConfig();
		return bitmap.copy(config != null ? config : Bitmap.Config.ARGB_8888, isMutable);
	}

	public void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * The extra scale that takes an image of size current to the size wanted, keeping its aspect
	 * ratio: with fitInside the scaled image fits inside wanted, otherwise it covers wanted. 1 when
	 * either size is missing or has a side that is not positive.
	 */
	public float scaleWidthHeight(Point current, Point wanted, boolean fitInside) {
		if (current == null || wanted == null || current.x <= 0 || current.y <= 0 || wanted.x <= 0 || wanted.y <= 0) {
			return 1f;
		}
		float scaleX = (float) wanted.x / current.x;
		float scaleY = (float) wanted.y / current.y;
		return fitInside ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
	}

	/**
	 * A copy of bitmap whose corners are cut to quarter ellipses of radii radiusX and radiusY: pixels
	 * outside them become transparent, those on the edge partly so. The given bitmap is unchanged.
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radiusX, float radiusY) {
		if (bitmap == null) {
			return null;
		}
		Bitmap rounded = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (rounded == null) {
			return null;
		}
		int width = rounded.getWidth();
		int height = rounded.getHeight();
		float rx = Math.min(radiusX, width / 2f);
		float ry = Math.min(radiusY, height / 2f);
		if (rx <= 0 || ry <= 0) {
			return rounded;
		}
		int[] pixels = new int[width * height];
		rounded.getPixels(pixels, 0, width, 0, 0, width, height);
		// At most half of each side, so no pixel is faded twice.
		int cornerWidth = Math.min((int) Math.ceil(rx), width / 2);
		int cornerHeight = Math.min((int) Math.ceil(ry), height / 2);
		for (int y = 0; y < cornerHeight; y++) {
			for (int x = 0; x < cornerWidth; x++) {
				// Distance of the pixel centre from the ellipse centre, in radii.
				float dx = (rx - (x + 0.5f)) / rx;
				float dy = (ry - (y + 0.5f)) / ry;
				float distance = (float) Math.sqrt(dx * dx + dy * dy);
				// About one pixel of soft edge.
				float coverage = Math.max(0f, Math.min(1f, (1f - distance) * Math.min(rx, ry) + 0.5f));
				if (coverage < 1f) {
					fade(pixels, y * width + x, coverage);
					fade(pixels, y * width + (width - 1 - x), coverage);
					fade(pixels, (height - 1 - y) * width + x, coverage);
					fade(pixels, (height - 1 - y) * width + (width - 1 - x), coverage);
				}
			}
		}
		rounded.setPixels(pixels, 0, width, 0, 0, width, height);
		return rounded;
	}

	private static void fade(int[] pixels, int index, float coverage) {
		int color = pixels[index];
		int alpha = Math.round(Color.alpha(color) * coverage);
		pixels[index] = (alpha << 24) | (color & 0x00ffffff);
	}

	/**
	 * True while a stream animation runs; the stream list holds still then. The stream runs no
	 * animation of its own in this build.
	 */
	public boolean isStreamAnimationOngoing() {
		return false;
	}
}
