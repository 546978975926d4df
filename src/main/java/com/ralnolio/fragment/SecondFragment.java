package com.ralnolio.fragment;

/**
 * Second page of the home scene pager.
 */
public class SecondFragment extends ScencePageFragment {

	@Override
	protected int[] getScenceIds() {
		return new int[] { 5, 26, 27, 28 };
	}

	@Override
	protected String[] getScenceNames() {
		return new String[] { "旅行", "汽车", "咖啡厅", "睡觉前" };
	}
}
