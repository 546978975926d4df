/*
 * A ScrollView that reports each new vertical scroll offset to one ScrollPositionListener, if one
 * is set, after the base class has handled the change.
 */
package com.ralnolio.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
	private ScrollPositionListener scrollListener;

	public MyScrollView(Context context) {
		super(context, null);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScrollPosition(t);
		}
	}

	/**
	 * Replaces any earlier listener; passing null turns reporting off.
	 */
	public void setOnScrollListener(ScrollPositionListener scrollListener) {
		this.scrollListener = scrollListener;
	}
}
