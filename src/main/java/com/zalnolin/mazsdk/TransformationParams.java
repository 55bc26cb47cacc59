package com.zalnolin.mazsdk;

/**
 * A saved placement of an image: the scale (relative to the image's final size), the rotation in
 * degrees and the unrotated top-left of the scaled image, as ImageOverlayView.setTransformationParams
 * takes them.
 */
public class TransformationParams {
	public float mScaleFactor = 1f;
	public float mRotationFactor;
	public float mTranslationX;
	public float mTranslationY;
}
