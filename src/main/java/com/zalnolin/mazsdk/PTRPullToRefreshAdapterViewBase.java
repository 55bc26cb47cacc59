package com.zalnolin.mazsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;

/**
 * Pull-to-refresh container for a list: its empty view is shown in the container, over the list's
 * place, and the list switches between the two as its adapter empties and fills.
 */
public abstract class PTRPullToRefreshAdapterViewBase<T extends AbsListView> extends PTRPullToRefreshBase<T> {

	private View mEmptyView;

	public PTRPullToRefreshAdapterViewBase(Context context) {
		super(context);
	}

	public PTRPullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PTRPullToRefreshAdapterViewBase(Context context, Mode mode) {
		super(context, mode);
	}

	public void setEmptyView(View newEmptyView) {
		if (mEmptyView != null) {
			removeView(mEmptyView);
		}
		mEmptyView = newEmptyView;
		if (newEmptyView != null) {
			ViewParent parent = newEmptyView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(newEmptyView);
			}
			addView(newEmptyView);
		}
		// A list whose own setEmptyView comes back here takes the view through the accessor.
		if (mRefreshableView instanceof PTREmptyViewMethodAccessor) {
			((PTREmptyViewMethodAccessor) mRefreshableView).setEmptyViewInternal(newEmptyView);
		} else {
			mRefreshableView.setEmptyView(newEmptyView);
		}
	}
}
