package com.zalnolin.mazsdk;

/**
 * Turns the over-scroll of a container's refreshable view into a pull of the container.
 */
public final class PTROverscrollHelper {

	/** A pull moves the container by this fraction of the finger's over-scroll. */
	static final float PULL_RATIO = 0.5f;

	/**
	 * Called from the refreshable view's overScrollBy. Only a finger's over-scroll pulls; a fling
	 * hitting an end leaves the container alone. deltaY is negative past the start, positive past the
	 * end; a pull at an end the container's Mode does not allow stays at 0. The container springs back
	 * itself when the touch ends. The view is vertical, so deltaX and scrollX
	 * are not used, nor the view's own scrollY.
	 */
	public static void overScrollBy(PTRPullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
			boolean isTouchEvent) {
		if (!isTouchEvent) {
			return;
		}
		PTRPullToRefreshBase.Mode mode = view.getMode();
		int pullScroll = view.getScrollY() + Math.round(deltaY * PULL_RATIO);
		if ((pullScroll < 0 && !mode.permitsPullFromStart()) || (pullScroll > 0 && !mode.permitsPullFromEnd())) {
			pullScroll = 0;
		}
		if (pullScroll != view.getScrollY()) {
			view.setPullScroll(pullScroll);
		}
	}
}
