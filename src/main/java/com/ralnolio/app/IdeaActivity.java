/*
 * Collects a feedback text and a contact string and posts them as form fields to a URL built from
 * act, oprate and the user's token. onCreate wires the views, then builds a progress dialog that
 * the submit tap shows once both fields hold text. submitFeedback keeps the returned RequestHandle
 * in uploadTask so onDestroy can cancel an upload still running, and the reply goes to
 * IdeaUploadHandler, which is given this activity.
 */
package com.ralnolio.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.ralnolio.utils.StringUtils;
import com.ralnolio.utils.ToastUtils;
import com.ralnolio.utils.UpDateUtils;

import java.util.LinkedHashMap;

public class IdeaActivity extends BaseActivity implements View.OnClickListener {

	private EditText descEdit;

	private EditText contactEdit;
	private Button submitButton;

	/**
	 * Replaced by buildFeedbackRequest on every submit, so it only ever holds the parameters of
	 * the latest request.
	 */
	private LinkedHashMap<String, Object> requestParams;
	private AsyncHttpClient httpClient;
	/**
	 * Null until the first submit; each later submit overwrites it, so onDestroy cancels only the
	 * most recent post.
	 */
	RequestHandle uploadTask;

	ProgressDialog progressDialog;

	/**
	 * Inflated layout that replaces the dialog's content after show(); it holds a back button and
	 * the uploading label.
	 */
	private View progressView;

	private TextView uploadingText;

	/**
	 * Builds the request URL from a fresh map on every call, so no parameters from an earlier
	 * submit carry over. LinkedHashMap hands the keys to StringUtils in the order they are put
	 * here.
	 */
	private String buildFeedbackRequest() {

		this.requestParams = new LinkedHashMap<String, Object>();
		this.requestParams.put("act", "user_info");
		this.requestParams.put("oprate", "insert_user_feedback");
		this.requestParams.put("token", application.token);

		return StringUtils.geturl(this.requestParams);

	}

	private void initProgressDialog() {
		this.progressDialog = new ProgressDialog(this,
				R.style.progress_dialog_style);

		// With both cancel paths off, the back key and outside taps leave the dialog up while the
		// upload runs.
		this.progressDialog.setCancelable(false);

		this.progressDialog.setCanceledOnTouchOutside(false);
		// Inflated with no parent, so layout params on the XML root are not applied against a
		// container.
		this.progressView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.upload_progress_layout, null);
		this.progressView.findViewById(R.id.btnBack).setOnClickListener(
				new IdeaBackClickListener(this));
		this.uploadingText = (TextView) this.progressView
				.findViewById(R.id.uploadingText);
		this.uploadingText.setText("正在上传.....");

	}

	/**
	 * Each field goes as typed; RequestParams encodes it.
	 */
	public void submitFeedback() {

		RequestParams params = new RequestParams();
		params.add("desc", descEdit.getText().toString());
		params.add("line", contactEdit.getText().toString());
		uploadTask = httpClient.post(buildFeedbackRequest(), params,
				new IdeaUploadHandler(this));

	}

	protected void findUI() {

		head_left = (ImageButton) findViewById(R.id.title_personButtonId);
		head_Music = (ImageButton) findViewById(R.id.iconRight);
		head_text = (TextView) findViewById(R.id.middleText);
		descEdit = (EditText) findViewById(R.id.feedbackContent);
		contactEdit = (EditText) findViewById(R.id.contact);
		submitButton = (Button) findViewById(R.id.feedback);

	}

	protected void setUI() {
		head_left.setOnClickListener(this);
		head_text.setText("意见反馈");
		submitButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_personButtonId:
			finish();
			break;
		case R.id.feedback:
			// The description is checked first: with both fields empty, only the description
			// prompt shows and that field takes focus.
			if (TextUtils.isEmpty(descEdit.getText())
					|| TextUtils.isEmpty(contactEdit.getText())) {
				if (TextUtils.isEmpty(descEdit.getText())) {
					ToastUtils.showToast(getApplicationContext(), "请留下意见");
					descEdit.requestFocus();
				} else {
					ToastUtils.showToast(getApplicationContext(), "请留下联系方式");
					contactEdit.requestFocus();
				}
			} else {
				progressDialog.show();
				// setContentView has to follow show(), because ProgressDialog sets up its own
				// layout when first shown and would replace progressView if it were set earlier.
				progressDialog.setContentView(progressView);
				submitFeedback();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idea_layout);
		this.httpClient = UpDateUtils.getAsyncClient();
		findUI();
		setUI();
		// This runs after findUI and setUI, so a tap on submit cannot happen before the
		// dialog exists only if this stays in onCreate.
		initProgressDialog();

	}

	@Override
	protected void onDestroy() {
		if (uploadTask != null) {
			// cancel(true) may interrupt a request in flight, so the upload handler does not
			// report back into a destroyed screen.
			uploadTask.cancel(true);
		}
		super.onDestroy();
	}

}
