package com.ralnolio.app;

import android.content.Intent;

import com.ralnolio.utils.RequestUtils;
import com.ralnolio.utils.ToastUtils;

/**
 * Answer to an edited programme (insert_radio_article with aid): the server's msg is shown, and on
 * code 1 the screen closes with result 18, carrying the id and the names entered.
 */
class ArticleUpdateCallback implements RequestUtils.CallMessage {
	final Fm_Create_Audio_Activity activity;

	ArticleUpdateCallback(Fm_Create_Audio_Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onstart() {
	}

	@Override
	public void onSuceess(int code, String msg) {
		activity.progressDialog.dismiss();
		ToastUtils.showToast(activity.getApplicationContext(), msg);
		if (code == 1) {
			Intent intent = new Intent();
			intent.putExtra("id", activity.articleId);
			intent.putExtra("article_name", activity.title);
			intent.putExtra("boyin_name", activity.boyinName);
			activity.setResult(18, intent);
			activity.finish();
		}
	}

	@Override
	public void onError(int code, String message) {
		activity.progressDialog.dismiss();
		ToastUtils.showToast(activity.getApplicationContext(),
				activity.getResources().getString(R.string.error_NetErr));
	}
}
