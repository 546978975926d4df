/*
 * Builds the menu each message row reveals when swiped. A single red "删除" item is built anew for
 * each menu it is given.
 */
package com.ralnolio.app;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.ralnolio.swipemenulistview.SwipeMenu;
import com.ralnolio.swipemenulistview.SwipeMenuCreator;
import com.ralnolio.swipemenulistview.SwipeMenuItem;

/**
 * The swipe menu of MyMessageActivity's rows: one "删除" item.
 */
class MessageMenuCreator implements SwipeMenuCreator {
	final MyMessageActivity activity;

	MessageMenuCreator(MyMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void create(SwipeMenu menu) {
		SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
		// The width is 80 density-independent pixels converted to pixels: 160 px at density 2.0.
		deleteItem.setWidth((int) (80 * activity.getResources().getDisplayMetrics().density));
		deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF4, 122, 92)));
		deleteItem.setTitle("删除");
		deleteItem.setTitleSize(18);
		deleteItem.setTitleColor(Color.WHITE);
		menu.addMenuItem(deleteItem);
	}
}
