package com.ralnolio.fragment;

/**
 * Third page of the home scene pager.
 */
public class ThirdFragment extends ScencePageFragment {

	@Override
	protected int[] getScenceIds() {
		return new int[] { 29, 30, 31, 32 };
	}

	@Override
	protected String[] getScenceNames() {
		return new String[] { "恐怖屋", "儿童乐园", "邂逅", "地下铁" };
	}
}
