package com.ralnolio.customView;

/**
 * Told every scroll change of a BaseScrollView, with the new and the old offsets.
 */
public interface ScrollListener {
	public void onScrollChanged(BaseScrollView scrollView, int l, int t, int oldl, int oldt);
}
