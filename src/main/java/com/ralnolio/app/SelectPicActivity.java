/*
 * Lets the user take a photo or pick a gallery image and returns its file path to the caller. The
 * camera branch writes to a timestamped file in the public Pictures folder and keeps its path in
 * photoPath; the gallery branch maps the returned URI to a file path. onActivityResult returns
 * RESULT_OK with a path extra only when that file exists. onCreate sizes the window like a dialog.
 */
package com.ralnolio.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class SelectPicActivity extends Activity implements View.OnClickListener {

	public LinearLayout cameraButton;
	public LinearLayout galleryButton;
	public Button cancelButton;
	private String logTag = "radio_pic";
	private String photoPath;

	/**
	 * Reads the DATA column of the first row. Any exception, such as a null cursor, a missing
	 * column or an empty result making getString fail after moveToFirst, falls back to
	 * uri.getPath(). The cursor is closed in every case.
	 */
	public String getPathFromUri(Uri uri) {
		String path = null;
		Cursor cursor = null;

		try {
			String[] proj = { MediaColumns.DATA };
			cursor = this.getContentResolver().query(uri, proj, null,
					null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		} catch (Exception e) {
			path = uri.getPath();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return path;
	}

	public void takePhoto() {

		// Without mounted external storage nothing launches and only a log line is written, so the
		// caller gets no result.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			Intent cameraIntent = new Intent();
			cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			File storageDIr = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (storageDIr.exists() == false) {
				storageDIr.mkdirs();
			}

			// Named from System.currentTimeMillis(), so each capture gets a new file.
			File imageFile = new File(storageDIr, (System.currentTimeMillis()
					+ "" + ".jpg"));
			photoPath = imageFile.getAbsolutePath();

			// With EXTRA_OUTPUT the camera writes to this file and its result carries no path,
			// which is why photoPath is kept in a field.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(imageFile));
			cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

			startActivityForResult(cameraIntent, 100);

		} else {
			Log.e(logTag, "请确认已经插入SD卡");
		}
	}

	public void pickFromGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// The result comes back under request code 200, separate from the camera's 100.
		startActivityForResult(intent, 200);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Returned only when a path passes the checks; otherwise the screen stays open with no
		// result set.
		Intent data = new Intent();

		if (requestCode == 100) {
			// A cancel is silent, and any other code is logged.
			if (resultCode == RESULT_OK) {
				// photoPath is null when this screen was recreated while the camera was in front.
				File tempFile = null == photoPath ? null : new File(photoPath);

				if (null == photoPath || null == tempFile || false == tempFile.exists()) {
					return;
				}

				data.putExtra("path", tempFile.getAbsolutePath());
				setResult(RESULT_OK, data);
				finish();

			} else if (resultCode != RESULT_CANCELED) {
				Log.e(logTag, "拍照失败");
			}

		} else if (requestCode == 200) {
			if (resultCode == RESULT_OK) {
				Uri selectedUri = intent.getData();
				if (selectedUri != null) {
					String path = getPathFromUri(selectedUri);
					File tempFile = null == path ? null : new File(path);

					// tempFile is null only when path is null, and the check returns on a null
					// path before exists() is called.
					if (null == path || false == tempFile.exists()) {
						return;
					}

					data.putExtra("path", tempFile.getAbsolutePath());
					setResult(RESULT_OK, data);
					finish();
				} else {
					Log.e(logTag, "从相册获取图片失败");
				}

			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fromCamera:
			takePhoto();
			break;
		case R.id.fromGallery:
			pickFromGallery();
			break;
		case R.id.cancel:
			finish();
			overridePendingTransition(0, R.anim.push_out_down);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, which otherwise makes requestWindowFeature throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_pic);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics); // 获取屏幕宽、高用
		android.view.WindowManager.LayoutParams p = getWindow()
				.getAttributes(); // 获取对话框当前的参数值

		cameraButton = (LinearLayout) findViewById(R.id.fromCamera);
		galleryButton = (LinearLayout) findViewById(R.id.fromGallery);
		cancelButton = (Button) findViewById(R.id.cancel);

		TextView titleView = (TextView) findViewById(R.id.selectPicTitle);
		cameraButton.setOnClickListener(this);
		galleryButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// Width is the screen width less 50 dp and height is 200 dp: at density 2.0 on a
		// 1080-pixel-wide screen that gives 1080 - 100 = 980 by 400 pixels.
		p.width = (int) (metrics.widthPixels - 50 * metrics.density);

		p.height = (int) (200 * metrics.density);

		getWindow().setAttributes(p); // 设置生效

		titleView.setText("选择上传方式");

	}

}
