// Stand-in for SlidingMenu's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu: a frame holding a
// menu (behind) on the left or right and the activity's content (above). Opening moves the content
// aside by the behind width and shows the menu at once; closing puts it back. With
// TOUCHMODE_MARGIN a drag from the menu-side edge opens it; while open, a tap or drag on the
// content closes it. The fade and scroll settings only shape the menu during a drag.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_MARGIN = 0;

	private final FrameLayout behind;
	private final FrameLayout above;
	private int mode = LEFT;
	private int behindWidth;
	private boolean fadeEnabled;
	private float fadeDegree;
	private float scrollScale;
	private int touchMode = -1;
	private boolean open;
	private final int touchSlop;
	private float downX;
	private float startFraction;
	private boolean dragging;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		behindWidth = context.getResources().getDisplayMetrics().widthPixels;
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(behindWidth, -1, Gravity.LEFT));
		addView(above, new LayoutParams(-1, -1));
		setFraction(0);
	}

	public void setMode(int mode) {
		this.mode = mode;
		setBehindWidth(behindWidth);
	}

	public void setMenu(int res) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(res, behind, true);
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		behind.setLayoutParams(new LayoutParams(width, -1, mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT));
		setFraction(open ? 1 : 0);
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setBehindScrollScale(float scale) {
		scrollScale = scale;
	}

	public void setTouchModeAbove(int mode) {
		touchMode = mode;
	}

	/** Moves the activity's content into this menu's content frame and puts this menu in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(child);
		}
		content.addView(this, new LayoutParams(-1, -1));
	}

	public void showMenu() {
		open = true;
		setFraction(1);
	}

	public void toggle() {
		open = !open;
		setFraction(open ? 1 : 0);
	}

	public boolean isMenuShowing() {
		return open;
	}

	/** The menu on the right is the secondary one. */
	public boolean isSecondaryMenuShowing() {
		return open && mode == RIGHT;
	}

	/** 0 closed, 1 fully open. */
	private void setFraction(float f) {
		int sign = mode == RIGHT ? -1 : 1;
		above.setTranslationX(sign * f * behindWidth);
		behind.setTranslationX(-sign * (1 - f) * behindWidth * scrollScale);
		behind.setAlpha(fadeEnabled ? 1 - fadeDegree * (1 - f) : 1);
		behind.setVisibility(f > 0 ? VISIBLE : GONE);
	}

	private float dragFraction(float x) {
		float dx = (x - downX) * (mode == RIGHT ? -1 : 1);
		return Math.max(0, Math.min(1, startFraction + dx / behindWidth));
	}

	/** While open: whether x lies on the content rather than on the menu. */
	private boolean onContent(float x) {
		return mode == RIGHT ? x < getWidth() - behindWidth : x > behindWidth;
	}

	/** While closed: whether x lies in the margin from which a drag opens the menu. */
	private boolean atEdge(float x) {
		float margin = 48 * getResources().getDisplayMetrics().density;
		return touchMode == TOUCHMODE_MARGIN && (mode == RIGHT ? x > getWidth() - margin : x < margin);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = x;
			startFraction = open ? 1 : 0;
			dragging = false;
			return open && onContent(x);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !open && atEdge(downX)) {
			dragging = dragFraction(x) * behindWidth > touchSlop;
			return dragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return open ? onContent(x) : atEdge(x);
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				setFraction(dragFraction(x));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			open = dragging ? dragFraction(x) > 0.5f : false;
			dragging = false;
			setFraction(open ? 1 : 0);
			return true;
		}
		return false;
	}
}
