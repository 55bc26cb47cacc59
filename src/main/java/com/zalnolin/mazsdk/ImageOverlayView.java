package com.zalnolin.mazsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.util.List;

/**
 * Shows one bitmap placed by a matrix built from mScaleFactor, mRotationDegrees and mFocus, where
 * mFocus is the on-screen point the image centre is drawn at.
 */
public class ImageOverlayView extends ImageView {
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	// Hold a reference to the current transformation matrix.
	private Matrix mMatrix = new Matrix();
	private Bitmap mImageBitmap;
	private float mScaleFactor = 1f;
	private float mAdditionalScaleToMultiply = 1f;
	private int mImageWidth, mImageHeight;
	private float mRotationDegrees = 0.f;
	private PointF mFocus;

	public ImageOverlayView(Context context) {
		super(context);
	}

	public ImageOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageOverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initParams(Bitmap bmp, Rect imageBounds,
			String imageCachedUrl, Point finalWidthHeight, float cornerRadius) {
		int imageWidth = imageBounds.width();
		int imageHeight = imageBounds.height();
		
		// Use the placeholder image of largest available size
		// or Use the placeholder image passed.
		if(bmp == null) {
			List<Bitmap> matchingBitmaps = MemoryCacheUtil.findCachedBitmapsForImageUri(imageCachedUrl, mImageLoader.getMemoryCache());
			if(matchingBitmaps != null && matchingBitmaps.size() > 0) {
				// Starting from 0x0 lets any cached bitmap win. A bitmap replaces the current pick
				// only if it is larger in both sides: with 200x300 then 400x250 cached, 200x300 is
				// kept.
				imageWidth = 0;
				imageHeight = 0;
				for(int i=0; i<matchingBitmaps.size(); i++) {
					Bitmap currentBm = matchingBitmaps.get(i);
					int currentWidth = currentBm.getWidth();
					int currentHeight = currentBm.getHeight();
					if(currentWidth > imageWidth && currentHeight > imageHeight) {
						imageWidth = currentWidth;
						imageHeight = currentHeight;
						bmp = currentBm;
					}
				}
			}
		}
		
		mRotationDegrees = 0.f;
		
		// Prepare copy of bitmap
		Bitmap bitmapCopy;
		if (bmp == null) {
			bitmapCopy = StreamUtils.getInstance().getStreamPlaceholderImage(imageWidth, imageHeight);
		} else {
			bitmapCopy = StreamUtils.getInstance().getBitmapCopy(bmp, false);
			imageWidth = bitmapCopy.getWidth();
			imageHeight = bitmapCopy.getHeight();
		}

		// Recycle bitmap
		StreamUtils.getInstance().recycleBitmap(mImageBitmap);
		
		// Return if bitmap is null
		if (bitmapCopy == null) {
			mImageBitmap = null;
			setImageDrawable(null);
			return;
		}
		
		// Additional scale needed to reach the final size
		Point bitmapCopyWH = new Point(imageWidth, imageHeight);
		mAdditionalScaleToMultiply = StreamUtils.getInstance()
				.scaleWidthHeight(bitmapCopyWH, finalWidthHeight, true);

		// update member variable
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;

		/*
		 * Scale bitmap to fit montage width and height.
		 */
		mScaleFactor = Math.min((float)imageBounds.width()/mImageWidth
				, (float)imageBounds.height()/mImageHeight);
		
		// recalculate the radius for clipping the image
		// with currently calculated scale factor
		// the image will be scaled up when its bitmap is in canvas during final drawing
		cornerRadius = cornerRadius/mScaleFactor;
		
		mImageBitmap = StreamUtils.getInstance().getRoundedCornerBitmap(bitmapCopy, cornerRadius, cornerRadius);
		if (mImageBitmap == null) {
			setImageDrawable(null);
			return;
		}
		
		setImageDrawable(new BitmapDrawable(getContext().getResources(),
				mImageBitmap));

		// mFocus is first created here. updateImage and transformMatrix read it, so they need an
		// initParams call that got this far.
		if (mFocus == null)
			mFocus = new PointF(0, 0);
		mFocus.x = (int) (imageBounds.left + (imageBounds.width() / 2f));
		mFocus.y = (int) (imageBounds.top + (imageBounds.height() / 2f));
		changeMatrix();
		
		// Bring this view to front
		bringToFront();
	}

	/**
	 * Converts mScaleFactor, mRotationDegrees and mFocus into a usable matrix.
	 */
	private void transformMatrix() {
		// Calculate the coordinate (in screen coordinates) to scale from.
		float pivotX = mImageWidth * mScaleFactor / 2f;
		float pivotY = mImageHeight * mScaleFactor / 2f;

		// Reset the matrix and apply the new values.
		mMatrix.reset();
		// Scale happens first at the origin, so the pivot is the centre of the scaled image:
		// 800x600 at 0.5 gives (200,150). The translation then moves that centre onto mFocus:
		// focus (300,250) gives (100,100).
		mMatrix.postScale(mScaleFactor, mScaleFactor);
		mMatrix.postRotate(mRotationDegrees, pivotX, pivotY);
		mMatrix.postTranslate(mFocus.x - pivotX, mFocus.y - pivotY);
	}

	private void changeMatrix() {
		transformMatrix();
		// Finally, apply the matrix.
		setImageMatrix(mMatrix);
	}

	public void showSelectedBackground(boolean show) {
		if (show) {
			// Half-transparent white.
			setBackgroundDrawable(new ColorDrawable(0x7fffffff));
		} else {
			setBackgroundDrawable(null);
		}
	}

	/**
	 * Adjusts the mScaleFactor, mRotationDegrees and mFocus and applies the
	 * changes to the ImageView.
	 */
	public void updateImage(boolean zoomChanged, float scaleChange,
			boolean rotationChanged, float rotationDegrees,
			boolean translationChanged, PointF translation) {
		if (zoomChanged == true) {
			mScaleFactor *= scaleChange;
		}

		if (rotationChanged == true) {
			// Subtracted, so a positive rotationDegrees turns the image the opposite way to
			// Matrix's positive rotation.
			mRotationDegrees -= rotationDegrees;
		}

		if (translationChanged == true) {
			mFocus.x += translation.x;
			mFocus.y += translation.y;
		}

		changeMatrix();
	}

	public Bitmap getImageBitmap() {
		return mImageBitmap;
	}

	public PointF getImageFinalSize() {
		return new PointF(mImageWidth * mScaleFactor, mImageHeight
				* mScaleFactor);
	}

	public float getScalingFactor() {
		return mScaleFactor;
	}

	public float getRotationAngle() {
		return mRotationDegrees;
	}

	/**
	 * Returns the unrotated top-left of the scaled image, the value setTransformationParams takes
	 * back, truncated to whole pixels.
	 */
	public Point getTranslation() {
		// Calculate the coordinate (in screen coordinates) to scale from.
		float pivotX = mImageWidth * mScaleFactor / 2f;
		float pivotY = mImageHeight * mScaleFactor / 2f;
		Point translation = new Point((int) (mFocus.x - pivotX),
				(int) (mFocus.y - pivotY));
		return translation;
	}

	public void resetData(boolean retainInFocus) {
		mAdditionalScaleToMultiply = 1f;
		setImageDrawable(null);
		setBackgroundDrawable(null);
		mMatrix.reset();
		setImageMatrix(mMatrix);
		if(retainInFocus) {
			// With retainInFocus set, the view's context must be a StreamActivity or this cast
			// throws.
			StreamActivity streamActivity = (StreamActivity) getContext();
			View streamListView = streamActivity.getStreamListContainerView();
			streamListView.bringToFront();
		}
	}

	public void setTransformationParams(TransformationParams transformationParams) {
		if(mImageBitmap != null) {
			// Saved scale applies to the final size. mAdditionalScaleToMultiply carries it to this
			// bitmap's size. Ignored when no bitmap is shown.
			mScaleFactor = transformationParams.mScaleFactor * mAdditionalScaleToMultiply;
			mRotationDegrees = transformationParams.mRotationFactor;
			float newTranslationX = transformationParams.mTranslationX;
			float newTranslationY = transformationParams.mTranslationY;
			
			float pivotX = mImageWidth * mScaleFactor / 2f;
			float pivotY = mImageHeight * mScaleFactor / 2f;
			
			mFocus.x = (int) (newTranslationX + pivotX);
			mFocus.y = (int) (newTranslationY + pivotY);
			
			changeMatrix();
		}
	}
}
