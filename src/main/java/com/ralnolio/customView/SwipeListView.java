/*
 * A SwipeMenuListView measured tall enough to fit every row, instead of being limited by the
 * height its parent offers.
 */
package com.ralnolio.customView;

import android.content.Context;
import android.util.AttributeSet;

import com.ralnolio.swipemenulistview.SwipeMenuListView;

public class SwipeListView extends SwipeMenuListView {
	public SwipeListView(Context context) {
		super(context);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top two bits
		// carry the mode; AT_MOST with that size lets the list take its full content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
