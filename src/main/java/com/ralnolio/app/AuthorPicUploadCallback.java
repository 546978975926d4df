/*
 * First stage of a two-step save. Avatar upload progress is shown in the dialog. A code 1 answer
 * hands the picture address to uploadAuthorInfo, and the dialog stays open for that second
 * request.
 */
package com.ralnolio.app;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralnolio.utils.ToastUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The avatar of Fm_RadioAu_Activity is uploaded: on code 1 the author info is sent with the
 * picture's address ("pic"); otherwise the dialog closes with the reason.
 */
class AuthorPicUploadCallback extends AsyncHttpResponseHandler {
	final Fm_RadioAu_Activity activity;

	AuthorPicUploadCallback(Fm_RadioAu_Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		// Truncated share of bytes sent: 512 of 2048 bytes gives 100.0*512/2048 = 25.0, shown as
		// 25%.
		activity.progressText.setText("正在上传头像 " + (int) (100.0 * bytesWritten / totalSize) + "%");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			JSONObject data = new JSONObject(new String(responseBody)).getJSONObject("data");
			if (data.optInt("code") == 1) {
				// The dialog is not dismissed here, so it spans both requests.
				activity.uploadAuthorInfo(data.optString("pic"));
			} else {
				activity.progressDialog.dismiss();
				ToastUtils.showToast(activity.getApplicationContext(), data.optString("msg"));
			}
		} catch (JSONException e) {
			// An unreadable body starts no second request, so the dialog has to close here.
			activity.progressDialog.dismiss();
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		activity.progressDialog.dismiss();
		ToastUtils.showToast(activity.getApplicationContext(),
				activity.getResources().getString(R.string.error_NetErr));
	}
}
