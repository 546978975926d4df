package com.ralnolio.app;

import android.view.View;

import com.ralnolio.customView.BaseScrollView;

/**
 * Fm_HomeActivity's scroll: once the programme heading (anchor_text, at anchorTop) scrolls out at
 * the top, its pinned copy above the scroll view (info_text) shows; scrolled back, it hides.
 */
class ScrollListener implements com.ralnolio.customView.ScrollListener {
	final Fm_HomeActivity activity;

	ScrollListener(Fm_HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollChanged(BaseScrollView scrollView, int l, int t, int oldl, int oldt) {
		activity.infoText.setVisibility(t > activity.anchorTop ? View.VISIBLE : View.GONE);
	}
}
