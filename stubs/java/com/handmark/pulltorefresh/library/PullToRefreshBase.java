// Stand-in for Android-PullToRefresh's com.handmark.pulltorefresh.library.PullToRefreshBase:
// a vertical LinearLayout holding a frame with the refreshable view. A touch drag past the top
// (PULL_FROM_START) or past the end (PULL_FROM_END), as the mode allows, starts a refresh and
// calls the listener; onRefreshComplete() ends it. Children given in XML go into the
// refreshable view when it is a ViewGroup.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean canPullStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean canPullEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected final FrameLayout frame;
	private final T refreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private OnRefreshListener2<T> listener2;
	private boolean refreshing;
	private final int touchSlop;
	private float initY;
	private int pulling;// 0 none, 1 from the start, -1 from the end

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		frame = new FrameLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		frame.addView(refreshableView, new FrameLayout.LayoutParams(-1, -1));
		super.addView(frame, -1, new LinearLayout.LayoutParams(-1, -1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView)) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final Mode getMode() {
		return mode;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * In this stub the frame snaps straight back. The library instead scrolls its header back with
	 * an animation.
	 */
	public final void onRefreshComplete() {
		refreshing = false;
		frame.setTranslationY(0);
	}

	/**
	 * This stub keeps both listeners and calls both on a refresh. In the library, setting one
	 * listener clears the other.
	 */
	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener2 = listener;
	}

	/** Decides whether a drag of dy from the touch-down point starts a pull. */
	private boolean startPull(float dy) {
		if (refreshing || pulling != 0) {
			return pulling != 0;
		}
		if (dy > touchSlop && mode.canPullStart() && isReadyForPullStart()) {
			pulling = 1;
		} else if (dy < -touchSlop && mode.canPullEnd() && isReadyForPullEnd()) {
			pulling = -1;
		}
		return pulling != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			initY = ev.getY();
			pulling = 0;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			return startPull(ev.getY() - initY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float half = (ev.getY() - initY) / 2;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initY = ev.getY();
			pulling = 0;
			return mode != Mode.DISABLED && !refreshing;
		case MotionEvent.ACTION_MOVE:
			if (startPull(half * 2)) {
				// Only the frame moves, by half the drag. Unlike the library, this stub draws no
				// loading header or footer.
				frame.setTranslationY(pulling > 0 ? Math.max(0, half) : Math.min(0, half));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			frame.setTranslationY(0);
			int pulled = pulling;
			pulling = 0;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled != 0
					&& half * pulled > 40 * getResources().getDisplayMetrics().density) {
				refreshing = true;
				if (listener != null) {
					listener.onRefresh(this);
				}
				if (listener2 != null) {
					if (pulled > 0) {
						listener2.onPullDownToRefresh(this);
					} else {
						listener2.onPullUpToRefresh(this);
					}
				}
			}
			return true;
		}
		return false;
	}
}
