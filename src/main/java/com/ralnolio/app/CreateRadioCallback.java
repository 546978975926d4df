package com.ralnolio.app;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralnolio.bean.MyRadioBean;
import com.ralnolio.utils.ToastUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to Fm_Create_Radio_Activity's radio (insert_jion_radio): the server's msg is shown, and
 * on code 1 application.myRadio takes the values sent (picUrl only when one was sent) and the
 * screen closes with result 20, on which Fm_HomeActivity shows myRadio again.
 */
class CreateRadioCallback extends AsyncHttpResponseHandler {
	final Fm_Create_Radio_Activity activity;
	final String picUrl;

	CreateRadioCallback(Fm_Create_Radio_Activity activity, String picUrl) {
		this.activity = activity;
		this.picUrl = picUrl;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		activity.progressDialog.dismiss();
		try {
			JSONObject data = new JSONObject(new String(responseBody)).getJSONObject("data");
			ToastUtils.showToast(activity.getApplicationContext(), data.optString("msg"));
			if (data.optInt("code") == 1) {
				MyRadioBean radio = activity.application.myRadio == null ? new MyRadioBean() : activity.application.myRadio;
				radio.type_id = activity.typeId;
				radio.period = activity.period;
				radio.radio_name = activity.radioName;
				radio.radio_desc = activity.radioDesc;
				if (!TextUtils.isEmpty(picUrl)) {
					radio.radio_pic = picUrl;
				}
				activity.application.myRadio = radio;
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
