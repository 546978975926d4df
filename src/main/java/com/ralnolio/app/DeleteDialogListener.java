package com.ralnolio.app;

import android.content.DialogInterface;

import com.lidroid.xutils.http.HttpHandler;
import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.utils.RequestUtils;
import com.ralnolio.utils.ToastUtils;

/**
 * "确定" of Fm_HomeActivity's delete dialog: the programme set by setTarget loses its running upload
 * and is deleted on the server (del_radio_article); on code 1 its row goes. The request is kept
 * for getTask so the screen can cancel it.
 */
class DeleteDialogListener implements DialogInterface.OnClickListener {
	private static final String DELETE_URL = "https://api.radiohub.example/api.php?act=user_radio&agent=v2&oprate=del_radio_article&id=%d&token=%s";
	final Fm_HomeActivity activity;
	private int id;
	private String token;
	private HttpHandler<String> task;

	DeleteDialogListener(Fm_HomeActivity activity) {
		this.activity = activity;
	}

	void setTarget(int id, String token) {
		this.id = id;
		this.token = token;
	}

	HttpHandler<String> getTask() {
		return task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.uploadManager.getTask(id) != null) {
			activity.uploadManager.remove(id);
		}
		final int deleteId = id;
		task = RequestUtils.getRequestUtils().RequestMsg(String.format(DELETE_URL, id, token), new RequestUtils.CallMessage() {

			@Override
			public void onstart() {
			}

			@Override
			public void onSuceess(int code, String msg) {
				ToastUtils.showToast(activity.getApplicationContext(), msg);
				if (code == 1) {
					for (BookArticleRow row : activity.articles) {
						if (row.id == deleteId) {
							activity.articles.remove(row);
							break;
						}
					}
					activity.adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(int code, String message) {
				ToastUtils.showToast(activity.getApplicationContext(),
						activity.getResources().getString(R.string.error_NetErr));
			}
		});
	}
}
