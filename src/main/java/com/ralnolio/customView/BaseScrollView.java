/*
 * A ScrollView that passes two kinds of events to listeners that may or may not be set. Each
 * scroll change goes to the ScrollListener with this view and the new and old offsets. An
 * over-scroll at a nonzero vertical offset goes to the ScrollToBottomListener.
 */
package com.ralnolio.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class BaseScrollView extends ScrollView {
	private ScrollToBottomListener scrollToBottomListener;
	private ScrollListener scrollListener = null;

	public BaseScrollView(Context context) {
		super(context);
	}

	public BaseScrollView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public BaseScrollView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super
				.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// Offset 0 is the top edge, so over-scrolls at the top are never reported. clampedY tells
		// the listener whether the vertical limit was reached, for example true when the view is
		// pulled past its bottom.
		if (scrollY != 0 && scrollToBottomListener != null) {
			scrollToBottomListener.onScrolledToBottom(clampedY);
		}

	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl,
			int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			this.scrollListener.onScrollChanged(this, l, t, oldl,
					oldt);
		}
	}

	/**
	 * A null argument is ignored, so neither setter can clear a listener once it is installed.
	 */
	public void setOnScrollListener(ScrollListener scrollListener) {
		if (scrollListener != null) {
			this.scrollListener = scrollListener;
		}
	}

	public void setOnScrollToBottomLintener(ScrollToBottomListener listener) {
		if (listener != null) {
			scrollToBottomListener = listener;
		}
	}
}
