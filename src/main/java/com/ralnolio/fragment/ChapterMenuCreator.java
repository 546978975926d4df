package com.ralnolio.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.ralnolio.swipemenulistview.SwipeMenu;
import com.ralnolio.swipemenulistview.SwipeMenuCreator;
import com.ralnolio.swipemenulistview.SwipeMenuItem;

/**
 * The swipe menu of a downloaded chapter: one "删除" item.
 */
class ChapterMenuCreator implements SwipeMenuCreator {
	final OffChapterListFragment fragment;

	ChapterMenuCreator(OffChapterListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void create(SwipeMenu menu) {
		SwipeMenuItem deleteItem = new SwipeMenuItem(fragment.activity);
		deleteItem.setWidth((int) (80 * fragment.getResources().getDisplayMetrics().density));
		deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF4, 122, 92)));
		deleteItem.setTitle("删除");
		deleteItem.setTitleSize(18);
		deleteItem.setTitleColor(Color.WHITE);
		menu.addMenuItem(deleteItem);
	}
}
