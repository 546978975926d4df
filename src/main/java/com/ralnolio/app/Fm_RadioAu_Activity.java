/*
 * Edits the station owner's profile: the user picks an avatar through SelectPicActivity, enters a
 * name and description, and saves. Saving checks that both fields are filled. If a picture was
 * picked and is under 2 MB, it is posted through uploadPic. If no picture was picked but the
 * station already has an avatar, the profile is posted alone through uploadAuthorInfo(null). One
 * ProgressDialog with a custom view is built on first save and shown during either post. Both
 * request handles are kept so onDestroy can cancel any that are unfinished.
 */
package com.ralnolio.app;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.ralnolio.customView.CircleImageView;
import com.ralnolio.utils.ImageLoaderUtils;
import com.ralnolio.utils.ToastUtils;
import com.ralnolio.utils.UpDateUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class Fm_RadioAu_Activity extends BaseActivity {

	private CircleImageView avatarView;
	private EditText nameInput, descInput;
	private Button saveButton;
	private AsyncHttpClient httpClient;
	/**
	 * Local path of the picked avatar, set only by a 501 result; null means no new picture was
	 * chosen.
	 */
	String picPath;
	/**
	 * Filled by validateInput just before either upload path runs.
	 */
	String authorName;
	String authorDesc;
	ProgressDialog progressDialog;
	/**
	 * Handles for the picture post and the profile post, checked in onDestroy.
	 */
	RequestHandle picCall, infoCall;
	private View progressView;
	TextView progressText;
	
	@Override
	protected void findUI() {
		head_left = (ImageButton) findViewById(R.id.title_personButtonId);
		head_text = (TextView) findViewById(R.id.title_text);
		avatarView = (CircleImageView) findViewById(R.id.author_img);
		nameInput = (EditText) findViewById(R.id.radio_name);
		descInput = (EditText) findViewById(R.id.author_desc);
		saveButton = (Button) findViewById(R.id.save_button);
	}

	/**
	 * 提交台长资料
	 * @param authorImg 头像地址
	 */
	final void uploadAuthorInfo(String authorImg){
		// The dialog may already be showing from checkPicSizeAndUpload, so it is not shown twice.
		// setContentView must follow show to replace the default progress layout with
		// progressView.
		if(!progressDialog.isShowing()){
			progressDialog.show();
			progressDialog.setContentView(progressView);
		}
		String url = "https://api.radiohub.example//api.php?act=user_radio&agent=v2&oprate=insert_author_info&token="+application.token;
		RequestParams params = new RequestParams();
		params.put("author_name", authorName);
		params.put("author_desc", authorDesc);
		// author_img is left out of the request when the argument is null or empty.
		if(!TextUtils.isEmpty(authorImg)) params.put("author_img", authorImg);
		infoCall = httpClient.post(url, params, new InfoUploadCallback(this, authorImg));
		
	}
	private boolean validateInput(){
		authorName = nameInput.getText().toString();
		authorDesc = descInput.getText().toString();
		// Both fields are required; an empty one fails.
		if(TextUtils.isEmpty(authorName)||TextUtils.isEmpty(authorDesc)){
			ToastUtils.showToast(getApplicationContext(), "请将资料填写完整");
			return false;
		}
		return true;
	}
	
	@Override
	protected void setUI() {
		avatarView.setOnClickListener(this);
		head_left.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		head_text.setText("台长信息");
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 501 is the request code used when opening SelectPicActivity.
		if(requestCode==501 && resultCode==RESULT_OK){
			if(data==null)
				return;
			picPath = data.getStringExtra("path");
			ImageLoaderUtils.displayPic("file://"+picPath, avatarView);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.author_img:
			startActivityForResult(new Intent(this, SelectPicActivity.class), 501);
			overridePendingTransition(R.anim.bottom_in, 0);
			break;
		case R.id.save_button://检查图片大小
			if(!validateInput())
				return;
			// Built on the first save and reused afterwards.
			if(progressDialog==null){
				initProgressDialog();
			}
			if(!TextUtils.isEmpty(picPath)){
				checkPicSizeAndUpload();
			}
			else{
				// Without a new picture, saving is allowed only when the station already has an
				// avatar.
				if(application.myRadio!=null && !TextUtils.isEmpty(application.myRadio.author_img)){
					uploadAuthorInfo(null);
				}
				else ToastUtils.showToast(getApplicationContext(), "请选择台长头像");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_radiau_activity);
		findUI();
		setUI();
		httpClient = UpDateUtils.getAsyncClient();
		// The form is prefilled from the station only when it already has an avatar.
		if(application.myRadio!=null && !TextUtils.isEmpty(application.myRadio.author_img)){
			ImageLoaderUtils.displayPic(application.myRadio.author_img, avatarView);
			nameInput.setText(application.myRadio.author_name);
			descInput.setText(application.myRadio.author_description);
		}
	}
	private void uploadPic(){
		RequestParams params = new RequestParams();
		try {
			params.put("file", new File(picPath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		picCall = httpClient.post("https://api.radiohub.example/api.php?act=user_info&agent=v2&oprate=update_user_radio_pic", params, new AuthorPicUploadCallback(this));
	}
	
	private void initProgressDialog(){
		progressDialog = new ProgressDialog(this, R.style.dialog_style);
		// Neither the back key nor an outside tap closes it, which leaves the inflated cancel
		// button as the way out.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.progress_layout, null);
		progressView.findViewById(R.id.cancel_upload).setOnClickListener(new CancelAuthorUploadListener(this));
		progressText = (TextView) progressView.findViewById(R.id.progress);
	}
	/**
	 * 检测图片的大小小于2M
	 */
	private void checkPicSizeAndUpload(){
		File file = new File(picPath);
		// The limit is 2 * 1024 * 1024 = 2,097,152 bytes. A file of exactly that size is rejected.
		// File.length reports 0 for a missing file, so a missing file passes.
		if(file.length()<2*1024*1024){//2M
			progressDialog.show();
			progressDialog.setContentView(progressView);
			uploadPic();
		}
		else{
			ToastUtils.showToast(getApplicationContext(), "图片过大,请重新选择");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(picCall!=null && !picCall.isFinished()) picCall.cancel(true);
		if(infoCall!=null && !infoCall.isFinished()) infoCall.cancel(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
