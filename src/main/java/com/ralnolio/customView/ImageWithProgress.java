/*
 * A FrameLayout that acts as the universal image loader's display target. It puts a horizontal
 * ProgressBar, centred, over an ImageView. Bitmaps and drawables the loader delivers go to the
 * inner image, and getProgressBar exposes the bar so callers can update it during a load.
 */
package com.ralnolio.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

public class ImageWithProgress extends FrameLayout implements ImageProgress {
	private ImageView image;
	private ProgressBar progressBar;
	private View parent;
	private TextView text;
	public View getContainer() {
		return parent;
	}
	public ImageWithProgress(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// 图片在下，进度条居中盖在上面
		image = new ImageView(context);
		addView(image);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Full width and wrapped height with CENTER gravity place the bar across the middle of the
		// image instead of at the top edge.
		addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
	public ImageWithProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageWithProgress(Context context) {
		this(context, null);
	}

	@Override
	public ViewScaleType getScaleType() {
		// Always reports CROP, so the loader sizes the decoded image to fill this view for
		// cropping.
		return ViewScaleType.CROP;
	}

	@Override
	public View getWrappedView() {
		// The frame itself is the wrapped view, so the loader's size checks use the frame's
		// dimensions, not the inner ImageView's.
		return this;
	}

	@Override
	public boolean isCollected() {
		// Never reports itself as collected, so the loader has no reason to drop this target.
		return false;
	}


	@Override
	public boolean setImageBitmap(Bitmap bitmap) {
		// The bitmap replaces whatever the image shows, a placeholder drawable or nothing.
		image.setImageBitmap(bitmap);
		// Returning true tells the loader the image was applied.
		return true;
	}
	@Override
	public boolean setImageDrawable(Drawable paramDrawable) {
		image.setImageDrawable(paramDrawable);
		return true;
	}

	@Override
	public ImageView getImageView() {
		return image;
	}

	@Override
	public ProgressBar getProgressBar() {
		return progressBar;
	}
	
	public TextView getText() {
	
		return text;
	}
	

}
