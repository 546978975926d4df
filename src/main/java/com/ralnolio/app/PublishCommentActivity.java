/*
 * Lets the user rate an item on three bars, write a comment and submit both in one GET request.
 * onCreate reads the item id and type from the intent; onRatingChanged turns each bar's star value
 * into a doubled integer score. On submit, onClick checks that all scores are nonzero and the text
 * is not empty, URL-encodes the text as UTF-8 and fills the URL template. getData sends the
 * request, shows the server's message, and on code 1 returns RESULT_OK and finishes.
 */
package com.ralnolio.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.HttpHandler;
import com.ralnolio.utils.RequestUtils;
import com.ralnolio.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 发表评论界面
 */
public class PublishCommentActivity extends BaseActivity implements View.OnClickListener,
		RatingBar.OnRatingBarChangeListener {

	private Button submit;
	private EditText editText;
	private RatingBar first, second, three;
	private HttpHandler<String> commentHandler;
	private int id;
	/**
	 * Scores start at 10, so a comment can be submitted without touching the bars; dragging a bar
	 * to zero stars sets 0 and blocks submission.
	 */
	private int scoreOne = 10, scoreTwo = 10, scoreThree = 10;
	
	//类型，默认是书籍
	private int type = 1;

	/**
	 * Format arguments fill, in order: item id, the three scores, the encoded comment, the request
	 * type and the token.
	 */
	private String url = "https://api.service.example/api.php?&agent=v2&" 
			 + "act=book_detail&oprate=book_add_comment&"
			  + "item_id=%d&revgrade1=%d&revgrade2=%d&revgrade3=%d&"
			  + "com_content=%s&type=%d&token=%s";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_comment_layout);
		Intent intent = getIntent();
		if (intent != null) {
			id = intent.getIntExtra("id", 0);
			// Without a type extra the item is treated as type 1.
			type = intent.getIntExtra("type", 1);
		}
		findUI();
		setUI();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_personButtonId:
			finish();
			break;

		case R.id.comment_submitId:
			// A zero in any of the three scores stops submission with a prompt.
			if (!(scoreOne != 0 && scoreTwo != 0 && scoreThree != 0)) {
				Toast.makeText(getApplicationContext(), "请先评分", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!TextUtils.isEmpty(editText.getText())) {
				String comment = null;
				try {
					comment = URLEncoder.encode(editText.getText().toString(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// Item type 2 is sent as request type 5; every other item type is sent as 1.
				if (type == 2) {
					getData(String.format(url, id, scoreOne, scoreTwo, scoreThree, comment, 5, application.token));
				}else{
					getData(String.format(url, id, scoreOne, scoreTwo, scoreThree, comment, 1, application.token));
				}
			} else {
				Toast.makeText(getApplicationContext(), "请填写内容", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		final int id = ratingBar.getId();
		switch (id) {
		case R.id.c_speak_ratingbar:
			if (fromUser) {
				// Stars are doubled and truncated, e.g. 3.5 becomes 7. Only this bar checks
				// fromUser; the other two take any change.
				scoreOne = (int) (2 * rating);
			}
			break;
		case R.id.c_summary_ratingbar:
			scoreTwo = (int) (2 * rating);
			break;
		case R.id.c_design_ratingbar:
			scoreThree = (int) (2 * rating);
			break;
		}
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
	protected void onDestroy() {
		if(commentHandler != null){
			commentHandler.cancel();
		}
		super.onDestroy();
	}

	private void getData(String url) {
		commentHandler = request.RequestMsg(url, new RequestUtils.CallMessage() {

			@Override
			public void onstart() {
			}

			@Override
			public void onSuceess(int errCode, String factMsg) {
				// The server's message is shown for every code, success or not.
				ToastUtils.showToast(getApplicationContext(), factMsg);
				if (errCode == 1) {
					setResult(RESULT_OK);
					finish();
				}
			}

			@Override
			public void onError(int errCode, String msg) {
				// Only codes 0 and -20 get a message; other error codes show nothing.
				if(errCode == 0){
					ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.error_NetErr));
				}else if(errCode == -20){
					ToastUtils.showToast(getApplicationContext(), "当前身份验证已过期,请重新登陆");
				}
			}
		});
	}

	@Override
	protected void findUI() {
		head_text = (TextView) findViewById(R.id.title_Id);
		head_left = (ImageButton) findViewById(R.id.title_personButtonId);

		first = (RatingBar) findViewById(R.id.c_speak_ratingbar);
		second = (RatingBar) findViewById(R.id.c_summary_ratingbar);
		three = (RatingBar) findViewById(R.id.c_design_ratingbar);

		submit = (Button) findViewById(R.id.comment_submitId);
		editText = (EditText) findViewById(R.id.commnet_textViewId);

		head_Music = (ImageButton) findViewById(R.id.title_musicButtonId);
	}

	@Override
	protected void setUI() {
		editText.requestFocus();
		head_text.setText("发表评论");
		init();

		submit.setOnClickListener(this);
		first.setOnRatingBarChangeListener(this);
		second.setOnRatingBarChangeListener(this);
		three.setOnRatingBarChangeListener(this);
		head_left.setOnClickListener(this);
	}
}
