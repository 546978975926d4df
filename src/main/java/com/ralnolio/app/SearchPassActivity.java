/*
 * Screen that asks the server to send a forgotten password for the text the user enters, and shows
 * progress and the server's reply in a status label. onCreate inflates the layout, then findUI
 * binds the views and setUI attaches the listeners. Pressing submit checks the network flag and
 * the input, URL-encodes the text into the request template and sends a GET through the shared
 * async client. The response handler writes the outcome into tvStatus, and onStop cancels any
 * request still pending on that client.
 */
package com.ralnolio.app;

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
import com.ralnolio.broadcast.NetStatusReceiver;
import com.ralnolio.utils.UpDateUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPassActivity extends BaseActivity implements View.OnClickListener{
	private TextView tvStatus;
	private EditText etInput;
	private Button submit;
	private AsyncHttpClient client;
	
	/**
	 * The %s placeholder is filled in onClick by String.format with the URL-encoded input.
	 */
	String url="http://api.listenapp.example/api.php?&agent=v2&act=user_info&oprate=get_back_password&name=%s";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_pass);
		// findUI must run before setUI, because setUI dereferences head_left and submit, which
		// only findUI assigns.
		findUI();
		setUI();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_personButtonId:
			finish();
			break;
		case R.id.look_Pass_button:
			// A netStatus of 0 is treated as no connection, so the method returns before the
			// status text changes or any request is built.
			if(NetStatusReceiver.netStatus==0){
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.error_NoNet),
						Toast.LENGTH_SHORT).show();
				return ;
			}
			// Empty input is rejected here, before the status label switches to its sending
			// message.
			if(TextUtils.isEmpty(etInput.getText().toString())){
				Toast.makeText(getApplicationContext(),
						"邮箱不能为空",
						Toast.LENGTH_SHORT).show();
				return ;
			}
			tvStatus.setText("邮件正在发送中┈");
			String code = null;
			try {
				// Encoding keeps reserved characters from breaking the query; for example, "a b@c"
				// becomes "a+b%40c" in the name parameter.
				code = URLEncoder.encode(etInput.getText().toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The client is kept in a field so that onStop can cancel its pending requests when
			// the screen leaves view.
			client = UpDateUtils.getAsyncClient();
			client.get(String.format(url, code), new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] response) {
					String msg = new String(response);
					try {
						// The reply is read as a JSON object whose "data" object carries "msg".
						// For example, {"data":{"msg":"sent"}} shows "sent". A missing "data" or
						// an empty "msg" shows the failure prefix followed by the raw body. A body
						// that is not JSON goes to the catch block.
						JSONObject obj = new JSONObject(msg).optJSONObject("data");
						if(obj!=null){
							String ll = obj.optString("msg");
							tvStatus.setText((TextUtils.isEmpty(ll)?"发送失败"+msg:ll));
						}else{
							tvStatus.setText("发送失败"+msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						tvStatus.setText("邮件发送失败 ,请稍后再试");
					}

				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					// Reached for transport errors and non-success HTTP responses; the raw
					// response bytes are not shown.
					tvStatus.setText("邮件发送失败 ,请稍后再试");
				}
			});
			break;
		}
	}

	@Override
	protected void findUI() {
		tvStatus = (TextView) findViewById(R.id.look_Pass_status);
		etInput = (EditText) findViewById(R.id.look_Pass_edit);
		submit = (Button) findViewById(R.id.look_Pass_button);
		
		// head_text and head_left are inherited fields, which setUI then uses for the title and
		// the back action.
		head_text = (TextView) findViewById(R.id.title_Id);
		head_left = (ImageButton) findViewById(R.id.title_personButtonId);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// no client exists until the first request was sent
		if (client != null) {
			client.cancelAllRequests(true);
		}
	}

	@Override
	protected void setUI() {
		head_left.setOnClickListener(this);
		head_text.setText("找回密码");
		submit.setOnClickListener(this);
	}
}
