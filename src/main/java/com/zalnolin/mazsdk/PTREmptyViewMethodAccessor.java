package com.zalnolin.mazsdk;

import android.view.View;

/**
 * Implemented by a list whose setEmptyView goes to its pull-to-refresh container: the container
 * hands the empty view back through setEmptyViewInternal, which reaches the list's own handling.
 */
public interface PTREmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);
}
