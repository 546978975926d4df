package com.ralnolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down of e-mail suggestions for the register screen. The caller fills mList itself on each
 * text change, so the filter passes the list through unchanged.
 */
public class AutoCompleTextViewAdapter extends BaseAdapter implements Filterable {
	public List<String> mList = new ArrayList<String>();
	private Context context;
	private Filter filter;

	public AutoCompleTextViewAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_dropdown_item_1line, parent, false);
		}
		((TextView) convertView).setText(mList.get(position));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// Nothing to filter: mList already holds the suggestions for the current text.
					FilterResults results = new FilterResults();
					results.count = mList.size();
					return results;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}
}
