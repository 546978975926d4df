package com.ralnolio.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: width in pixels, optional icon, title and background.
 */
public class SwipeMenuItem {
	private Context context;
	private int width;
	private Drawable icon;
	private String title;
	private int titleSize;
	private int titleColor;
	private boolean hasTitleColor;
	private Drawable background;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(int resId) {
		this.icon = context.getResources().getDrawable(resId);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** In sp. */
	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public boolean hasTitleColor() {
		return hasTitleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
		hasTitleColor = true;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}
}
