package com.ralnolio.fragment;

import com.ralnolio.bean.BookArticleRow;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Reads the downloaded chapters of app.tb off the main thread, sorted by article_index, and hands
 * them to OffChapterListFragment's handler (message 1, the list as obj).
 */
class ListLoadThread extends Thread {
	final OffChapterListFragment fragment;

	ListLoadThread(OffChapterListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		ArrayList<BookArticleRow> rows = fragment.dataManager.searchOffArticByBookId("downArtic", fragment.app.tb.id);
		Collections.sort(rows);
		fragment.handler.obtainMessage(1, rows).sendToTarget();
	}
}
