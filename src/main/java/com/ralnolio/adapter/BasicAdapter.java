package com.ralnolio.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: holds the items (products) and the context. Subclasses only write
 * getView. The list is used as given, so changes the caller makes to it show after
 * notifyDataSetChanged.
 */
public abstract class BasicAdapter<E> extends BaseAdapter {
	protected List<E> products;
	protected Context context;

	public BasicAdapter(List<E> products, Context context) {
		this.products = products;
		this.context = context;
	}

	// A null list (e.g. an empty download queue) counts as no rows.
	@Override
	public int getCount() {
		return products == null ? 0 : products.size();
	}

	@Override
	public E getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
