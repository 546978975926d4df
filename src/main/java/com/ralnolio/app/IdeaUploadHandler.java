/*
 * Handles the loopj response to IdeaActivity's feedback upload. Every outcome (acceptance,
 * refusal, unreadable body or network failure) closes the progress dialog first.
 */
package com.ralnolio.app;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralnolio.utils.ToastUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to IdeaActivity's feedback: the dialog closes and the server's msg is shown; code 1 also
 * closes the screen.
 */
class IdeaUploadHandler extends AsyncHttpResponseHandler {
	final IdeaActivity activity;

	IdeaUploadHandler(IdeaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		activity.progressDialog.dismiss();
		try {
			// The raw bytes are decoded with the platform default charset, and the answer must be
			// wrapped in a "data" object.
			JSONObject data = new JSONObject(new String(responseBody)).getJSONObject("data");
			ToastUtils.showToast(activity.getApplicationContext(), data.optString("msg"));
			// Any other code leaves the screen open, so the feedback can be edited and sent again.
			if (data.optInt("code") == 1) {
				activity.finish();
			}
		} catch (JSONException e) {
			// A malformed body leaves only a log entry; no message is shown.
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
