package com.zalnolin.mazsdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The Stream SDK's pull-to-refresh container: holds one refreshable view (made by
 * createRefreshableView) and shows a pull by scrolling its content. PTROverscrollHelper starts a pull
 * when the view is over-scrolled by touch at an end the Mode allows; when the touch ends the pull
 * springs back.
 */
public abstract class PTRPullToRefreshBase<T extends View> extends FrameLayout {

	/** The ends of the refreshable view from which it may be pulled. */
	public static enum Mode {
		DISABLED,
		PULL_FROM_START,
		PULL_FROM_END,
		BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	static final int SPRING_BACK_DURATION_MS = 250;

	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mScrollingWhileRefreshingEnabled = false;
	private ValueAnimator mSpringBack;
	protected T mRefreshableView;

	public PTRPullToRefreshBase(Context context) {
		super(context);
		addRefreshableView(context, null);
	}

	public PTRPullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		addRefreshableView(context, attrs);
	}

	public PTRPullToRefreshBase(Context context, Mode mode) {
		super(context);
		mMode = mode;
		addRefreshableView(context, null);
	}

	private void addRefreshableView(Context context, AttributeSet attrs) {
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Creates the view this container holds; called once from the constructor.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final Mode getMode() {
		return mMode;
	}

	/**
	 * A released pull springing back is this container's refresh. While it runs, touches reach the
	 * refreshable view only when this is enabled; otherwise the container takes them and the view
	 * holds still.
	 */
	public void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
		mScrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
	}

	/**
	 * Shows a pull of the given distance: negative when pulled from the start, positive from the end.
	 * A running spring back stops.
	 */
	final void setPullScroll(int pullScroll) {
		if (mSpringBack != null) {
			mSpringBack.cancel();
		}
		scrollTo(0, pullScroll);
	}

	private boolean isSpringingBack() {
		return mSpringBack != null && mSpringBack.isRunning();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mScrollingWhileRefreshingEnabled && isSpringingBack()) {
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = super.dispatchTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScrollY() != 0) {
			springBack();
		}
		return handled;
	}

	private void springBack() {
		mSpringBack = ValueAnimator.ofInt(getScrollY(), 0);
		mSpringBack.setDuration(SPRING_BACK_DURATION_MS);
		mSpringBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		mSpringBack.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mSpringBack = null;
			}
		});
		mSpringBack.start();
	}
}
