package com.ralnolio.netmanager;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.utils.ToastUtils;
import com.ralnolio.utils.UpDateUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * Uploads the audio files of the user's radio programmes (upload_radio_article), one task per
 * programme id. While a task runs its row's precent follows the upload; when it ends the task
 * leaves the list, and an uploaded row's step leaves -1 (not uploaded).
 */
public class UploadManager {
	private static final String UPLOAD_URL = "https://api.radiohub.example/api.php?act=user_radio&agent=v2&oprate=upload_radio_article&aid=%d&token=%s";
	private Context context;
	private HashMap<Integer, RequestHandle> tasks = new HashMap<Integer, RequestHandle>();

	public UploadManager(Context context) {
		this.context = context;
	}

	public HashMap<Integer, RequestHandle> getTasks() {
		return tasks;
	}

	public RequestHandle getTask(int id) {
		return tasks.get(id);
	}

	/**
	 * Cancels the programme's upload and drops its task.
	 */
	public void remove(int id) {
		RequestHandle task = tasks.remove(id);
		if (task != null) {
			task.cancel(true);
		}
	}

	public void removeAll() {
		for (RequestHandle task : tasks.values()) {
			task.cancel(true);
		}
		tasks.clear();
	}

	/**
	 * Sends row.audio, a local file, for the programme row.id. Returns false, with a toast, when the
	 * file is missing.
	 */
	public boolean upload(final BookArticleRow row, String token) {
		RequestParams params = new RequestParams();
		try {
			params.put("file", new File(row.audio));
		} catch (FileNotFoundException e) {
			ToastUtils.showToast(context, "未发现上传文件");
			return false;
		}
		tasks.put(row.id, UpDateUtils.getAsyncClient().post(String.format(UPLOAD_URL, row.id, token), params, new AsyncHttpResponseHandler() {

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				row.precent = (int) (100.0 * bytesWritten / totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				tasks.remove(row.id);
				row.precent = 0;
				try {
					JSONObject data = new JSONObject(new String(responseBody)).getJSONObject("data");
					if (data.optInt("code") == 1) {
						row.step = 0;
					}
					ToastUtils.showToast(context, data.optString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				tasks.remove(row.id);
				row.precent = 0;
				ToastUtils.showToast(context, "上传失败");
			}

			@Override
			public void onCancel() {
				row.precent = 0;
			}
		}));
		return true;
	}
}
