/*
 * Wraps the shared Universal Image Loader instance with static shortcuts for showing a URL in an
 * ImageView or an ImageProgress view. The short displayPic overloads fill in defaults and pass the
 * call along until it reaches a version that builds DisplayImageOptions and calls
 * ImageLoader.getInstance().displayImage. The defaults are memory cache off, disk cache on,
 * RGB_565 bitmaps and the view reset before loading. ImageView calls end with either a
 * caller-chosen fallback drawable or R.drawable.head. ImageProgress calls end in the version that
 * swaps the image for a progress bar while bytes arrive and forwards each event to an optional
 * listener.
 */
package com.ralnolio.utils;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralnolio.app.R;
import com.ralnolio.customView.ImageProgress;
import com.ralnolio.customView.ImageWithProgress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageLoaderUtils {
	
		/**
		 * Uses failRes as the loading, empty-URI and failure image, caches on disk only and adds
		 * no listener.
		 */
		public static void displayPic(String url, ImageView image, int failRes) {
		displayPic(url, image, false, true, failRes, null);
	}

	/**
	 * Resolves to the five-argument ImageView overload, which ends in the version that falls back
	 * to R.drawable.head rather than to a caller-chosen image.
	 */
	public static void displayPic(String url, ImageView image) {
		displayPic(url, image, false, true, null);
	}

	/**
	 * Forwards with reset true, RGB_565 bitmaps and no listener.
	 */
	public static void displayPic(String url, ImageView image, boolean isMemory, boolean isDisc, int failRes, BitmapDisplayer display) {
		displayPic(url, image, isMemory, isDisc, failRes, true, Bitmap.Config.RGB_565, display, null);
	}

	/**
	 * Builds a fresh option set on each call. RGB_565 uses two bytes per pixel instead of the four
	 * of ARGB_8888. IN_SAMPLE_POWER_OF_2 shrinks decoding only by factors of 2, 4, 8 and so on to
	 * fit the target view. listener may be null.
	 */
	public static void displayPic(String url, ImageView image, boolean isMemory, boolean isDisc, int failRes, boolean reset, Bitmap.Config mConfig, BitmapDisplayer display, ImageLoadingListener listener) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageForEmptyUri(failRes).showImageOnFail(failRes)// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(isMemory)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(isDisc)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(mConfig).showImageOnLoading(failRes).resetViewBeforeLoading(reset);
		// With no displayer given, the library's default displayer applies.
		if (display != null) {
			builder.displayer(display);
		}
		DisplayImageOptions options = builder.build();// 创建配置过得DisplayImageOption对象

		ImageLoader.getInstance().displayImage(url, image, options, listener);
	}

	/**
	 * Forwards with the view reset before loading.
	 */
	public static void displayPic(String url, ImageView image, boolean isMemory, boolean isDisc, Bitmap.Config mConfig, BitmapDisplayer display) {
		displayPic(url, image, isMemory, isDisc, true, mConfig, display);
	}

    public static void displayPic(String url, ImageView image,boolean isMemory,boolean isDisc,BitmapDisplayer display){
        displayPic(url,image,isMemory,isDisc, Bitmap.Config.RGB_565,display);
    }

    /**
     * Sets the same options as the ImageView version with a listener, plus a progress listener
     * that receives byte counts. No loading placeholder is set, so with reset on the view stays
     * empty until the image or R.drawable.head appears.
     */
    public static void displayerPic(String url, ImageView image, boolean isMemory, boolean isDisc,
                                      boolean isReset,Bitmap.Config mConfig,BitmapDisplayer display,ImageLoadingListener listener,ImageLoadingProgressListener listenerr){
        DisplayImageOptions.Builder builder= new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory(isMemory)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(isDisc)//设置下载的图片是否缓存在SD卡中
                .bitmapConfig(mConfig)
                .resetViewBeforeLoading(isReset)
                .showImageForEmptyUri(R.drawable.head)
                .showImageOnFail(R.drawable.head);

        if(display != null){
            builder.displayer(display);
        }
        DisplayImageOptions options = builder.build();//创建配置过得DisplayImageOption对象

        ImageLoader.getInstance().displayImage(url, image, options,listener,listenerr);
    }

	/**
	 * Falls back to R.drawable.head for empty URIs and failures; no loading image is set.
	 */
	public static void displayPic(String url, ImageView image, boolean isMemory, boolean isDisc, boolean isReset, Bitmap.Config mConfig, BitmapDisplayer display, ImageLoadingListener listener) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(isMemory)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(isDisc)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(mConfig).resetViewBeforeLoading(isReset);
		if (display != null) {
			builder.displayer(display);
		}
		DisplayImageOptions options = builder.build();// 创建配置过得DisplayImageOption对象

		ImageLoader.getInstance().displayImage(url, image, options, listener);
	}

	/**
	 * Forwards with no listener.
	 */
	public static void displayPic(String url, ImageView image, boolean isMemory, boolean isDisc, boolean isReset, Bitmap.Config mConfig, BitmapDisplayer display) {
		displayPic(url, image, isMemory, isDisc, isReset, mConfig, display, null);
	}


	ImageLoader imageLoder;

	/**
	 * Forwards with RGB_565 bitmaps.
	 */
	public static void displayPic(String url, ImageProgress pg, boolean isMemory, boolean isDisc, BitmapDisplayer diaplay) {
		displayPic(url, pg, isMemory, isDisc, Bitmap.Config.RGB_565, diaplay);
	}

	/**
	 * Forwards with the view reset before loading.
	 */
	public static void displayPic(String url, ImageProgress pg, boolean isMemory, boolean isDisc, Bitmap.Config mConfig, BitmapDisplayer diaplay) {
		displayPic(url, pg, isMemory, isDisc, true, mConfig, diaplay);
	}

	/**
	 * Uses disk cache only, RGB_565, reset on and the default displayer.
	 */
	public static void displayPic(String url, ImageProgress pg) {
		displayPic(url, pg, false, true, true, Bitmap.Config.RGB_565, null);
	}

	/**
	 * Forwards with no extra listener; the full version still attaches its own progress callbacks.
	 */
	public static void displayPic(String url, ImageProgress pg, boolean isMemory, boolean isDisc, boolean isReset, Bitmap.Config mConfig, BitmapDisplayer diaplay) {
		displayPic(url, pg, isMemory, isDisc, isReset, mConfig, diaplay, null);
	}

	/**
	 * Only builds options for callers to hand to the loader themselves. Unlike displayPic it uses
	 * IN_SAMPLE_INT, which may shrink by any whole factor, and it sets no placeholder images.
	 */
	public static DisplayImageOptions getDisplayImageOptions(boolean isMemory, boolean isDisc, BitmapDisplayer display) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
				.cacheInMemory(isMemory)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(isDisc)// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565);
		if (display != null) {
			builder.displayer(display);
		}
		return builder.build();
	}

	// Shows the progress bar while loading and the image once loading ends
	public static void displayPic(String url, final ImageProgress pg, boolean isMemory, boolean isDisc, boolean isReset, Bitmap.Config mConfig, BitmapDisplayer diaplay,
			final ImageLoadingListener listener) {
		// The cast fails at once if pg is not an ImageWithProgress. The callbacks below update this
		// view, each load its own.
		final ImageWithProgress image = (ImageWithProgress) pg;

		// No placeholder images are set here, because the progress bar covers the loading phase.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(isMemory)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(isDisc)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(mConfig).resetViewBeforeLoading(isReset);
		if (diaplay != null) {
			builder.displayer(diaplay);
		}

		DisplayImageOptions options = builder.build();// 创建配置过得DisplayImageOption对象

		// The loader targets the inner ImageView of pg, so the view in each callback is that
		// ImageView, not pg.
		ImageLoader.getInstance().displayImage(url, pg.getImageView(), options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				super.onLoadingCancelled(imageUri, view);
				if (listener != null) {

					listener.onLoadingCancelled(imageUri, view);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);

				// Reveals the image and hides the bar before the caller hears of completion.
				image.getImageView().setVisibility(View.VISIBLE);
				image.getProgressBar().setVisibility(View.GONE);
				if (listener != null) {

					listener.onLoadingComplete(imageUri, view, loadedImage);
				}

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				// Also reveals the image view on failure, showing whatever the loader left there,
				// since no failure image is set.
				image.getImageView().setVisibility(View.VISIBLE);
				image.getProgressBar().setVisibility(View.GONE);
				if (listener != null) {

					listener.onLoadingFailed(imageUri, view, failReason);
				}
				// Logs after the caller's listener has run.
				Log.i("info", failReason.toString());
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
				// Hides the image and zeroes the bar so that the throttle in onProgressUpdate
				// measures from 0 for this load.
				image.getImageView().setVisibility(View.GONE);
				image.getProgressBar().setVisibility(View.VISIBLE);
				image.getProgressBar().setProgress(0);
				if (listener != null) {
					listener.onLoadingStarted(imageUri, view);
				}
			}
		}, new ImageLoadingProgressListener() {

			@Override
			public void onProgressUpdate(String imageUri, View view, int progress, int total) {
				ProgressBar bar = image.getProgressBar();
				if (bar != null) {
					// Redraws only when progress has moved more than total/15 past the bar, giving
					// about 15 steps per load. Example: a total of 30000 gives a step of 2000, so
					// the bar first moves at the first report above 2000. When total is under 15
					// the step is 0, and every gain updates the bar.
					if (progress - bar.getProgress() > total / 15) {

						bar.setMax(total);
						bar.setProgress(progress);
					}
				}
			}
		});
	}

}
