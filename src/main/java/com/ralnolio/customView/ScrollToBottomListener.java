package com.ralnolio.customView;

/**
 * Told when a BaseScrollView overscrolls; clampedY is true when the scroll hit its limit.
 */
public interface ScrollToBottomListener {
	public void onScrolledToBottom(boolean clampedY);
}
