package com.ralnolio.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ralnolio.adapter.RowItemAdapter;
import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.sound.SoundServer;

import java.util.ArrayList;

/**
 * Message 1 of OffChapterListFragment: the downloaded chapters are shown, and they are also
 * app.offRows, the list SoundServer plays offline. The playing row is marked while the offline
 * source plays.
 */
class ListHandler extends Handler {
	final OffChapterListFragment fragment;

	ListHandler(OffChapterListFragment fragment) {
		this.fragment = fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		fragment.articles.clear();
		fragment.articles.addAll((ArrayList<BookArticleRow>) msg.obj);
		fragment.app.offRows = fragment.articles;
		fragment.titleView.setText("共" + fragment.articles.size() + "章");
		if (fragment.articles.isEmpty()) {
			fragment.footerView.setText("当前暂无已下载章节");
			fragment.footerView.setVisibility(View.VISIBLE);
		} else {
			fragment.footerView.setVisibility(View.GONE);
		}
		fragment.adapter = new RowItemAdapter(fragment.articles, fragment.activity, fragment.app);
		fragment.listView.setAdapter(fragment.adapter);
		if (SoundServer.sourceType == 2) {
			fragment.adapter.setId(fragment.app.articId);
		}
	}
}
