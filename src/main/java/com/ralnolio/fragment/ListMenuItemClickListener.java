package com.ralnolio.fragment;

import android.content.Intent;

import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.sound.SoundServer;
import com.ralnolio.swipemenulistview.SwipeMenu;
import com.ralnolio.swipemenulistview.SwipeMenuListView;

import java.io.File;

/**
 * "删除" on a downloaded chapter: its record and file go, the row leaves the list, and SoundServer
 * reloads its offline list (command 11).
 */
class ListMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {
	final OffChapterListFragment fragment;

	ListMenuItemClickListener(OffChapterListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		BookArticleRow row = fragment.articles.get(position);
		fragment.deleteArticle(row.id);
		File file = new File(row.loacalPath);
		if (file.exists()) {
			file.delete();
		}
		fragment.articles.remove(position);
		Intent intent = new Intent(fragment.activity, SoundServer.class);
		intent.putExtra("type", 11);
		fragment.activity.startService(intent);
		fragment.adapter.notifyDataSetChanged();
		fragment.titleView.setText("共" + fragment.articles.size() + "章");
	}
}
