package com.ralnolio.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that measures all its rows and takes their full height, so it can sit inside a
 * ScrollView and show every row there.
 */
public class ExpandBaseListView extends ListView {

	public ExpandBaseListView(Context context) {
		super(context);
	}

	public ExpandBaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandBaseListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a MeasureSpec holds makes the list measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
