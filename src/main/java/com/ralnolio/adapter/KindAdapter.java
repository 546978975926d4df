package com.ralnolio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralnolio.bean.KindImage;

import java.util.ArrayList;

/**
 * Category grid of the home screen: one picture per KindImage. The grid's item click reads the
 * KindImage back with getItemAtPosition.
 */
public class KindAdapter extends BasicAdapter<KindImage> {

	public KindAdapter(ArrayList<KindImage> products, Context context) {
		super(products, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setAdjustViewBounds(true);
		}
		KindImage kind = products.get(position);
		imageView.setImageResource(kind.getImageId());
		imageView.setContentDescription(kind.getName());
		return imageView;
	}
}
