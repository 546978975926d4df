/*
 * Second stage of Fm_RadioAu_Activity's save, after any avatar upload. It is given the avatar
 * address used in the request. On success it copies the author fields into the shared radio object
 * the home screen reads, then closes the screen.
 */
package com.ralnolio.app;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralnolio.bean.MyRadioBean;
import com.ralnolio.utils.ToastUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to Fm_RadioAu_Activity's author info (insert_author_info): the server's msg is shown, and
 * on code 1 application.myRadio takes the values sent (authorImg only when one was sent) and the
 * screen closes with result 20.
 */
class InfoUploadCallback extends AsyncHttpResponseHandler {
	final Fm_RadioAu_Activity activity;
	/**
	 * Avatar address sent with this request. When it is empty or null, the stored author_img is
	 * kept.
	 */
	final String authorImg;

	InfoUploadCallback(Fm_RadioAu_Activity activity, String authorImg) {
		this.activity = activity;
		this.authorImg = authorImg;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		activity.progressDialog.dismiss();
		try {
			JSONObject data = new JSONObject(new String(responseBody)).getJSONObject("data");
			ToastUtils.showToast(activity.getApplicationContext(), data.optString("msg"));
			if (data.optInt("code") == 1) {
				// The existing shared object is updated in place, so radio fields set elsewhere
				// survive. A new one is created only when there is none yet.
				MyRadioBean radio = activity.application.myRadio == null ? new MyRadioBean() : activity.application.myRadio;
				radio.author_name = activity.authorName;
				radio.author_description = activity.authorDesc;
				// TextUtils.isEmpty treats null and "" alike, so either one leaves author_img
				// unchanged.
				if (!TextUtils.isEmpty(authorImg)) {
					radio.author_img = authorImg;
				}
				activity.application.myRadio = radio;
				// Uses the same result code as CreateRadioCallback, so the caller handles both
				// screens' results the same way.
				activity.setResult(20);
				activity.finish();
			}
		} catch (JSONException e) {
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
