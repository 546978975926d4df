package com.ralnolio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Gravity;
import android.widget.TextView;

import com.ralnolio.bean.KindImage;

import java.util.ArrayList;

/**
 * Category grid of the home screen: one button per KindImage, its picture behind its name. The grid's item click reads the
 * KindImage back with getItemAtPosition.
 */
public class KindAdapter extends BasicAdapter<KindImage> {

	public KindAdapter(ArrayList<KindImage> products, Context context) {
		super(products, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView button = (TextView) convertView;
		if (button == null) {
			button = new TextView(context);
			button.setGravity(Gravity.CENTER);
			button.setTextColor(0xFFFFFFFF);
			button.setHeight((int) (64 * context.getResources().getDisplayMetrics().density));
		}
		KindImage kind = products.get(position);
		button.setBackgroundResource(kind.getImageId());
		button.setText(kind.getName());
		return button;
	}
}
