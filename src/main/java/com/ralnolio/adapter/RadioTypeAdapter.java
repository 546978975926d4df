/*
 * Shows each RadioType's typename in a one-line platform row. Its colour comes from comparing the
 * type's id with the id stored by setSelectedId, which also redraws the grid.
 */
package com.ralnolio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnolio.bean.RadioType;

import java.util.ArrayList;

/**
 * Grid of radio types (or periods) by name; the entry whose id was last given to setSelectedId is
 * drawn green.
 */
public class RadioTypeAdapter extends BasicAdapter<RadioType> {
	/**
	 * Starts at 0, so until setSelectedId is called only a type whose id is 0 is drawn green.
	 */
	private int selectedId;

	public RadioTypeAdapter(ArrayList<RadioType> products, Context context) {
		super(products, context);
	}

	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
		// The redraw is needed because getView reads selectedId only when rows are bound.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		RadioType type = products.get(position);
		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		text.setText(type.typename);
		// A colour is set on every bind, so a reused view that was green turns grey again when its
		// new type is not selected.
		if (type.id == selectedId) {
			text.setTextColor(Color.rgb(139, 184, 116));
		} else {
			text.setTextColor(Color.rgb(153, 153, 153));
		}
		return convertView;
	}
}
