package com.zalnolin.mazsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.torritra.svcontractor.R;

/**
 * The screen that holds the stream: the stream list in its container, and the image overlay above
 * it in which an image picked out of the stream is shown for editing.
 */
public class StreamActivity extends Activity {

	private View mStreamListContainer;
	private ImageOverlayView mImageOverlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stream);
		mStreamListContainer = findViewById(R.id.stream_list_container);
		mImageOverlay = (ImageOverlayView) findViewById(R.id.image_overlay);
	}

	public View getStreamListContainerView() {
		return mStreamListContainer;
	}

	/**
	 * True while an image is picked out into the overlay: ImageOverlayView.initParams shows it there
	 * and resetData clears it.
	 */
	public boolean isSelectedModeOn() {
		return mImageOverlay.getDrawable() != null;
	}
}
