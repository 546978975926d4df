package com.ralnolio.app;

import com.ralnolio.swipemenulistview.SwipeMenu;
import com.ralnolio.swipemenulistview.SwipeMenuListView;

/**
 * The "删除" item of a message row: the message leaves the list the adapter shows.
 */
class MessageMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {
	final MyMessageActivity activity;

	MessageMenuItemClickListener(MyMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		activity.messages.remove(position);
		activity.messageAdapter.notifyDataSetChanged();
	}
}
