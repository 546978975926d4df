package com.ralnolio.app;

import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.db.SQLArticOperation;
import com.ralnolio.utils.RequestUtils;
import com.ralnolio.utils.ToastUtils;

import java.util.ArrayList;

/**
 * The article list NewPlayControalActivity asked for: download states are merged in from the
 * database, the rows replace application.rows in place, and message 1 goes to the handler.
 */
class ArticleListCallback implements RequestUtils.CallJsonArr<BookArticleRow> {
	final NewPlayControalActivity activity;

	ArticleListCallback(NewPlayControalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onstart() {
	}

	@Override
	public void onSuceess(ArrayList<BookArticleRow> data, int total) {
		SQLArticOperation.getManager().replaceSections(data, activity.bookId);
		activity.application.rows.clear();
		activity.application.rows.addAll(data);
		activity.handler.sendEmptyMessage(1);
	}

	@Override
	public void onError(int code, String message) {
		ToastUtils.showToast(activity.getApplicationContext(),
				activity.getResources().getString(R.string.error_NetErr));
	}
}
