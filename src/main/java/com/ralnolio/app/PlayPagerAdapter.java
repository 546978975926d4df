/*
 * Pages come straight from the activity's fragments list, so their count and order follow that
 * list each time the pager asks.
 */
package com.ralnolio.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The pages of NewPlayControalActivity: its fragments list (cover, then text).
 */
class PlayPagerAdapter extends FragmentPagerAdapter {
	final NewPlayControalActivity activity;

	PlayPagerAdapter(NewPlayControalActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		// The list is read live, and nothing is cached here.
		return activity.fragments.get(position);
	}

	@Override
	public int getCount() {
		return activity.fragments.size();
	}
}
