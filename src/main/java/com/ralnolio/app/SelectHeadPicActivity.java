package com.ralnolio.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Lets the user take a new avatar with the camera or pick one from the gallery (layout
 * upload_pic). The picture goes back to MainActivity with result code 1: from the gallery as the
 * Intent's data Uri, from the camera as the Bitmap extra "data".
 */
public class SelectHeadPicActivity extends Activity implements View.OnClickListener {
	private static final int REQUEST_CAMERA = 100;
	private static final int REQUEST_GALLERY = 200;
	/** The result code MainActivity.onActivityResult handles. */
	public static final int RESULT_PIC = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_pic);
		((TextView) findViewById(R.id.selectPicTitle)).setText("选择头像");
		findViewById(R.id.fromCamera).setOnClickListener(this);
		findViewById(R.id.fromGallery).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fromCamera:
			// Without EXTRA_OUTPUT the camera hands back a small Bitmap in the "data" extra.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			break;
		case R.id.fromGallery:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, REQUEST_GALLERY);
			break;
		case R.id.cancel:
			finish();
			overridePendingTransition(0, R.anim.push_out_down);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves this screen open for another choice.
		if (resultCode == RESULT_OK && data != null
				&& (requestCode == REQUEST_CAMERA || requestCode == REQUEST_GALLERY)) {
			setResult(RESULT_PIC, data);
			finish();
		}
	}
}
