package com.ralnolio.customView;

/**
 * Told the new vertical scroll offset of a MyScrollView.
 */
public interface ScrollPositionListener {
	public void onScrollPosition(int y);
}
