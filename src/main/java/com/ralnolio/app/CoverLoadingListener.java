package com.ralnolio.app;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The loaded cover of the book becomes NewPlayControalActivity's blurred background; the loaded
 * bitmap itself is left as it is.
 */
class CoverLoadingListener extends SimpleImageLoadingListener {
	final NewPlayControalActivity activity;

	CoverLoadingListener(NewPlayControalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		activity.blurBackground.setImageBitmap(activity.blurBitmap(loadedImage, 20, false));
	}
}
