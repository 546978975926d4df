/*
 * Extends the image loader's ImageAware target so a caller can also reach the image view and its
 * progress bar.
 */
package com.ralnolio.customView;

import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public interface ImageProgress extends ImageAware{
	public ImageView getImageView();

	public ProgressBar getProgressBar();

}
