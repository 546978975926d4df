/*
 * Signs a user in by email and password against a remote JSON API and reports the outcome to the
 * calling activity. The submit click builds a GET URL, and getData sends it through the inherited
 * HTTP client. The callback shows a progress dialog when the request starts. On a successful login
 * it stores the token in the application object and shared preferences, parses the user info with
 * Gson, sets result code 5 and finishes. logHandler keeps the in-flight request so onDestroy can
 * cancel it.
 */
package com.ralnolio.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnolio.bean.UserInfo;
import com.ralnolio.utils.SharePrefenceUtils;
import com.ralnolio.utils.ToastUtils;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private AutoCompleteTextView emailText;
	private EditText editText;
	private Button submitButton;
	private TextView forgetPass, textView;
	private SharePrefenceUtils share;
	private HttpHandler<String> logHandler;
	private AlertDialog dialog;
	/**
	 * Read from the launching intent's "type" extra, defaulting to 0 when the extra is absent.
	 */
	int resultType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		if (intent != null) {
			resultType = intent.getIntExtra("type", 0);
		}
		setContentView(R.layout.login_layout);
		share = SharePrefenceUtils.getUtils();
		findUI();
		setUI();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_personButtonId:
			this.finish();
			break;
		case R.id.forgetPass:
			Intent intent = new Intent(getApplicationContext(), SearchPassActivity.class);
			startActivity(intent);
			break;
		case R.id.submitButton:
			String emailString = emailText.getText().toString();
			String passWord = editText.getText().toString();
			// Only an empty email stops the request; an empty password is still sent. The error is
			// shown on the email field, which also takes focus.
			if (TextUtils.isEmpty(emailText.getText())) {
				emailText.requestFocus();
				emailText.setError("邮箱为空,请输入邮箱");
				break;
			}
			// Both values are URL-encoded so characters such as '&' or '=' cannot break the query
			// string; for example "a&b" becomes "a%26b".
			getData(String.format("https://api.listenapp.example/api.php?&agent=v2&act=user_info&oprate=login&name=%s&pwd=%s",
					Uri.encode(emailString), Uri.encode(passWord)));
			break;

		// Opening registration also finishes this screen, so leaving registration does not return
		// to login.
		case R.id.register_log_Id:
			intent = new Intent(getApplicationContext(), RegisterActivity.class);
			textView.setTextColor(Color.GRAY);
			startActivity(intent);
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the request keeps its callbacks from touching dialogs and views after the
		// activity is gone.
		if (logHandler != null) {
			logHandler.cancel();
		}

	}

	@Override
	protected void findUI() {
		head_Music = (ImageButton) findViewById(R.id.title_musicButtonId);
		head_left = (ImageButton) findViewById(R.id.title_personButtonId);
		emailText = (AutoCompleteTextView) findViewById(R.id.inputEmail_Id);
		editText = (EditText) findViewById(R.id.inputpassword_Id);
		submitButton = (Button) findViewById(R.id.submitButton);
		forgetPass = (TextView) findViewById(R.id.forgetPass);
		head_text = (TextView) findViewById(R.id.title_Id);
		textView = (TextView) findViewById(R.id.register_log_Id);
	}

	/**
	 * A second submit overwrites logHandler, so onDestroy cancels only the latest request.
	 */
	protected void getData(String url) {
		logHandler = this.request.getClient().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.error_NetErr));
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					// A tp value of 1 means the server returned a data block. Any other value, or
					// a JSON parse error, is handled like a network failure.
					if (obj.getInt("tp") == 1) {
						JSONObject object = obj.getJSONObject("data");
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						// Only code 1 counts as a successful login. Any other code leaves the
						// screen open while the server's msg is toasted.
						if (object.getInt("code") == 1) {
							application.token = object.getString("token");
							share.write("token", application.token);
							Gson gson = new Gson();
							TypeToken<UserInfo> type = new TypeToken<UserInfo>() {
							};
							application.userInfo = gson.fromJson(object.getJSONObject("userinfo").toString(), type.getType());
							// Result code 5 tells the calling activity that login succeeded.
							LoginActivity.this.setResult(5);
							finish();
						}
						// This runs on both success and refusal, so the server message is shown
						// even after finish.
						ToastUtils.showToast(getApplicationContext(), object.getString("msg"));
					} else {
						onFailure(null, null);
					}
				} catch (Exception e) {
					onFailure(null, null);
				}
			}

			@Override
			public void onStart() {
				// The dialog is created here, so it exists only once the request has started. Both
				// onFailure and onSuccess dismiss it.
				dialog = new ProgressDialog(LoginActivity.this, R.style.CustomProgressDialog);
				// the custom layout can only be set once the dialog is showing
				dialog.show();
				dialog.setContentView(R.layout.progress);
			}

		});

	}

	@Override
	protected void setUI() {
		forgetPass.setOnClickListener(this);
		head_left.setOnClickListener(this);
		this.head_text.setText("登录遨播");
		init();
		submitButton.setOnClickListener(this);
		textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		textView.setOnClickListener(this);
	}

}
