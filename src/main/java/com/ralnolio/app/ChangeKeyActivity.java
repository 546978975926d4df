/*
 * Lets a signed-in user change their password. The OK button checks that all three fields are
 * filled and that the new password matches its confirmation, then posts the old, new and
 * confirmation values to the update_user_pwd action with the application token. The server's
 * data.msg is always shown as a toast, and only code 1 returns to SettingActivity. The back button
 * also goes to SettingActivity, and any pending request is cancelled when the activity is
 * destroyed.
 */
package com.ralnolio.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.ralnolio.utils.StringUtils;
import com.ralnolio.utils.ToastUtils;
import com.ralnolio.utils.UpDateUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 *
 */
public class ChangeKeyActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private EditText oldKey, newKey, qKey;
	private Button changeOk;
	private AsyncHttpClient client;
	/**
	 * Holds the handle of the last password request so onDestroy can cancel it.
	 */
	private RequestHandle requestHandler;
	private LinkedHashMap<String, Object> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changekey_layout);
		client = UpDateUtils.getAsyncClient();
		findUI();
		setUI();
	}

	/**
	 * 请求地址
	 * 
	 * @return
	 */
	private String getChangeKeyUrl() {
		// A new LinkedHashMap is built on each call, so the keys keep their insertion order and no
		// values from an earlier call remain.
		map = new LinkedHashMap<>();
		map.put("act", "user_info");
		map.put("oprate", "update_user_pwd");
		map.put("token", application.token);
		return StringUtils.geturl(map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_personButtonId:
			// Back explicitly starts SettingActivity and closes this screen instead of relying on
			// the back stack.
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.changkey_OK:

			// All three fields must be non-empty, and focus returns to the old-password field
			// whichever one was empty.
			if (TextUtils.isEmpty(oldKey.getText())
					|| TextUtils.isEmpty(newKey.getText())
					|| TextUtils.isEmpty(qKey.getText())) {
				Toast.makeText(getApplicationContext(), "密码不能为空",
						Toast.LENGTH_SHORT).show();
				oldKey.requestFocus();
			} else {
				// On mismatch, both new-password fields are cleared so the user types them again;
				// the old password is kept.
				if (!newKey.getText().toString().equals(qKey.getText()
						.toString())) {
					Toast.makeText(getApplicationContext(), "输入的新密码两次不一致",
							Toast.LENGTH_SHORT).show();
					newKey.setText("");
					qKey.setText("");
					newKey.requestFocus();
				} else {
					getData();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void findUI() {
		head_left = (ImageButton) findViewById(R.id.title_personButtonId);
		head_text = (TextView) findViewById(R.id.title_Id);
		head_Music = (ImageButton) findViewById(R.id.title_musicButtonId);
		oldKey = (EditText) findViewById(R.id.change_oldKeyId);
		newKey = (EditText) findViewById(R.id.change_newKeyId);
		qKey = (EditText) findViewById(R.id.change_QKeyId);
		changeOk = (Button) findViewById(R.id.changkey_OK);
	}

	/**
	 * 提交修改密码请求
	 */
	protected void getData() {
		RequestParams params = new RequestParams();
		params.add("pwd", oldKey.getText().toString());
		params.add("npwd", newKey.getText().toString());
		// The confirmation is sent along with the new password even though it has already been
		// checked locally.
		params.add("npwds", qKey.getText().toString());
		requestHandler = client.post(getChangeKeyUrl(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Any HTTP failure shows the generic no-network message; the server's own
						// text is not read.
						ToastUtils.showToast(
								ChangeKeyActivity.this.getApplicationContext(),
								ChangeKeyActivity.this.getResources().getString(R.string.error_NoNet));
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						try {
							JSONObject data = new JSONObject(new String(
									responseBody)).getJSONObject("data");
							// The message is shown before the code is checked, so rejections such
							// as a wrong old password are reported too.
							ToastUtils.showToast(
									ChangeKeyActivity.this
											.getApplicationContext(),
									data.getString("msg"));
							if (data.getInt("code") == 1) {
								Intent intent = new Intent(
										ChangeKeyActivity.this,
										SettingActivity.class);
								startActivity(intent);
								finish();
							}
						} catch (JSONException e) {
							// Malformed JSON is only printed, leaving the user on this screen with
							// no feedback.
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void setUI() {
		init();
		head_left.setImageResource(R.drawable.back_button_bg);
		head_left.setOnClickListener(this);
		head_text.setText("修改密码");
		changeOk.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the response callbacks from starting an activity or showing toasts
		// after this one is gone.
		if (requestHandler != null) {
			requestHandler.cancel(true);
		}
		super.onDestroy();
	}
}
