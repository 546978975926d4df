/*
 * One ListView shows any of four option lists. getDate swaps in the list and its kind, and the
 * inner adapter reads both fields on every call, so a new list shows once the adapter redraws.
 * Rows are plain centred TextViews built in code.
 */
package com.ralnolio.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnolio.app.R;
import com.ralnolio.bean.BookType;
import com.ralnolio.bean.RadioType;
import com.ralnolio.bean.Scence;

import java.util.List;

/**
 * The drop-down list of the list screens (layout category_listview). getDate shows a list of one
 * kind: 0 book sub-categories (BookType), 1 sort names (String), 2 radio categories (RadioType),
 * 3 scenes (Scence). getItemAtPosition gives back the element itself, which the click handler of
 * BaseListActivity tells apart by its class.
 */
public class CateforyListView extends ListView {
	/**
	 * This picks how getName turns an element into row text. It must match the element type of
	 * list, or the cast in getName fails.
	 */
	private int kind;
	private List<?> list;
	private CategoryAdapter adapter;

	public CateforyListView(Context context) {
		super(context);
	}

	public CateforyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CateforyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void getDate(int kind, List<?> list) {
		this.kind = kind;
		this.list = list;
		// The adapter is made and attached only once; later calls only signal a change, since it
		// reads the fields directly.
		if (adapter == null) {
			adapter = new CategoryAdapter();
			setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private String getName(Object item) {
		switch (kind) {
		case 0:
			return ((BookType) item).tag_name;
		case 2:
			return ((RadioType) item).typename;
		case 3:
			return ((Scence) item).typename;
		default:
			// Kind 1, and any unknown kind, uses String.valueOf, which for a sort name is the
			// String itself.
			return String.valueOf(item);
		}
	}

	private class CategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// getDate with a null list shows zero rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are always TextViews made here, so the cast holds. New rows get a
			// height of 45dp, converted to pixels for the screen density.
			TextView text = (TextView) convertView;
			if (text == null) {
				text = new TextView(getContext());
				int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45,
						getResources().getDisplayMetrics());
				text.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, height));
				text.setGravity(Gravity.CENTER);
				text.setTextSize(16);
				text.setTextColor(getResources().getColor(R.color.text));
			}
			text.setText(getName(list.get(position)));
			return text;
		}
	}
}
