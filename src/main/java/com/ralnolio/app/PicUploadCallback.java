/*
 * First step of creating a radio with a picture. Upload progress is written to the dialog text.
 * Only a code 1 answer moves on to submitRadio with the returned address, and the dialog stays
 * open.
 */
package com.ralnolio.app;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralnolio.utils.ToastUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The radio picture of Fm_Create_Radio_Activity is uploaded: on code 1 the radio is submitted with
 * the picture's address ("pic"); otherwise the dialog closes with the reason.
 */
class PicUploadCallback extends AsyncHttpResponseHandler {
	final Fm_Create_Radio_Activity activity;

	PicUploadCallback(Fm_Create_Radio_Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		// Truncated percentage: 300 of 1200 bytes gives 100.0*300/1200 = 25.0, shown as 25%.
		activity.loadingText.setText("正在上传图片 " + (int) (100.0 * bytesWritten / totalSize) + "%");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			JSONObject data = new JSONObject(new String(responseBody)).getJSONObject("data");
			if (data.optInt("code") == 1) {
				// The dialog is not dismissed here, so it stays up through the radio request as
				// well.
				activity.submitRadio(data.optString("pic"));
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
