/*
 * Supplies the ListView that sits inside a pull-to-refresh container, choosing a subclass that
 * reports over-scroll on API 9 and later. The inner list will not start its own scroll while a
 * two-finger scale gesture, a stream animation or the activity's selected mode is active. It logs
 * and drops IndexOutOfBoundsException during drawing and touch dispatch. Empty-view calls go
 * through the outer container, which reaches back in through setEmptyViewInternal.
 */
package com.zalnolin.mazsdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class StreamListView extends PTRPullToRefreshAdapterViewBase<ListView> {
	
	public StreamListView(Context context) {
		super(context);
		// Every constructor keeps scrolling enabled while a refresh is running.
		setScrollingWhileRefreshingEnabled(true);
	}

	public StreamListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScrollingWhileRefreshingEnabled(true);
	}

	public StreamListView(Context context, PTRPullToRefreshBase.Mode mode) {
		super(context, mode);
		setScrollingWhileRefreshingEnabled(true);
	}

	protected ListView createListView(Context context, AttributeSet attrs) {
		final ListView lv;
		// From GINGERBREAD on, the subclass overrides overScrollBy to feed PTROverscrollHelper,
		// while older platforms get the plain inner list.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			lv = new InternalListViewSDK9(context, attrs);
		} else {
			lv = new InternalListView(context, attrs);
		}
		return lv;
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		 
	    return createListView(context, attrs);
	}
	
	protected class InternalListView extends ListView implements PTREmptyViewMethodAccessor {

		private ScaleGestureDetector mScaleDetector;
		/**
		 * Set when a scale step happens and cleared on UP or CANCEL, so it blocks MOVE
		 * interception for the rest of that gesture.
		 */
		private boolean mIsScaleEvent = false;
		
		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			//Used exclusively to stop stop scrolling when scale event is on
			if(mScaleDetector == null) {
				// The detector is handed the application context, and its listener only raises
				// mIsScaleEvent.
				mScaleDetector = new ScaleGestureDetector(context.getApplicationContext(), new ScaleListener());
			}
		}

		private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mIsScaleEvent = true;
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
			}

		}
		
		@Override
		protected void dispatchDraw(Canvas canvas) {
			// An IndexOutOfBoundsException while drawing children is logged and dropped, so that
			// frame may draw incompletely instead of crashing.
			try {
				super.dispatchDraw(canvas);
			} catch (IndexOutOfBoundsException e) {
				CommonLogger.logError("StreamListView", "dispatch_draw"+e.getMessage());
			}
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			boolean dispatchTouchEventReturn = false;
			try {
				dispatchTouchEventReturn = super.dispatchTouchEvent(ev);
			} catch (IndexOutOfBoundsException e) {
				CommonLogger.logError("StreamListView", "dispatchTouchEvent"+e.getMessage());
			}
			// Reports false, meaning not handled, when dispatch threw.
			return dispatchTouchEventReturn;
		}
		
		@Override
		public final boolean onInterceptTouchEvent(MotionEvent event) {
			//Process when scale complete and single finger is lifted
			mScaleDetector.onTouchEvent(event);
			
			// The scale detector has already seen this event above, so mIsScaleEvent is current
			// when MOVE is checked below.
			final int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsScaleEvent = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Declining to intercept MOVE keeps the list from taking over the gesture, and the
				// cast requires the view's context to be a StreamActivity.
				if(mIsScaleEvent || StreamUtils.getInstance().isStreamAnimationOngoing() || ((StreamActivity)getContext()).isSelectedModeOn()) {
					return false;
				}
				break;	
			}
			return super.onInterceptTouchEvent(event);
		}
		
		@Override
		public final boolean onTouchEvent(MotionEvent event) {
			// Touches are refused outright during a stream animation or selected mode, and the
			// cast needs the context to be a StreamActivity.
			if(!StreamUtils.getInstance().isStreamAnimationOngoing() 
					&& !((StreamActivity)getContext()).isSelectedModeOn()){
				return super.onTouchEvent(event);
			}
			return false;
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Routed to the outer container rather than applied here, and setEmptyViewInternal
			// below is what sets it on this ListView.
			StreamListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
		
		@Override
		public void setAdapter(ListAdapter adapter) {
		     super.setAdapter(adapter);  
		}
	}

	@TargetApi(9)
	final class InternalListViewSDK9 extends InternalListView {

		public InternalListViewSDK9(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,int scrollRangeY, int maxOverScrollX, int maxOverScrollY,boolean isTouchEvent) {
			// The platform result is returned unchanged, and the helper call afterwards passes the
			// over-scroll deltas to the pull-to-refresh container.
			boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,maxOverScrollX, maxOverScrollY, isTouchEvent);
			// Does all of the hard work...
			PTROverscrollHelper.overScrollBy(StreamListView.this, deltaX,scrollX, deltaY, scrollY, isTouchEvent);
			return returnValue;
		}
	}
}
