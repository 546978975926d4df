/*
 * Handles the xUtils response to creating a programme. The dialog is dismissed first on every
 * path. The body's "data" object then decides between returning the new programme to the caller
 * and showing the server's message.
 */
package com.ralnolio.app;

import android.content.Intent;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ralnolio.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to a new programme (insert_radio_article without aid): on code 1 the screen closes with
 * result 10, carrying the new "id" and the names entered.
 */
class ArticleCreateCallback extends RequestCallBack<String> {
	final Fm_Create_Audio_Activity activity;

	ArticleCreateCallback(Fm_Create_Audio_Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		activity.progressDialog.dismiss();
		try {
			// Expects a body such as {"data":{"code":1,"id":42}}. A body without "data" throws
			// JSONException, which is only logged, and the screen stays open.
			JSONObject data = new JSONObject(responseInfo.result).getJSONObject("data");
			if (data.optInt("code") == 1) {
				Intent intent = new Intent();
				// optInt gives 0 if the server left out id.
				intent.putExtra("id", data.optInt("id"));
				intent.putExtra("article_name", activity.title);
				intent.putExtra("boyin_name", activity.boyinName);
				activity.setResult(10, intent);
				activity.finish();
			} else {
				// Any code other than 1, including a missing one (optInt gives 0), keeps the
				// screen open.
				ToastUtils.showToast(activity.getApplicationContext(), data.optString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		activity.progressDialog.dismiss();
		ToastUtils.showToast(activity.getApplicationContext(),
				activity.getResources().getString(R.string.error_NetErr));
	}
}
