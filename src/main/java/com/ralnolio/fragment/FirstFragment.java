package com.ralnolio.fragment;

/**
 * First page of the home scene pager.
 */
public class FirstFragment extends ScencePageFragment {

	@Override
	protected int[] getScenceIds() {
		return new int[] { 1, 2, 3, 4 };
	}

	@Override
	protected String[] getScenceNames() {
		return new String[] { "浪漫", "午后", "宅男社区", "散步" };
	}
}
