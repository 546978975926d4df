/*
 * Binds TransmissionBean entries to rows of a list, reusing row views through a ViewHolder kept in
 * each view's tag. On every call a recycled row's cover, texts and rating layout are reset first
 * and then filled from the entry at that position, so values from the previously shown entry do
 * not linger while the new cover loads.
 */
package com.ralnolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnolio.app.R;
import com.ralnolio.bean.TransmissionBean;
import com.ralnolio.utils.ImageLoaderUtils;
import com.ralnolio.utils.ViewUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class UnlineBookAdapter extends BasicAdapter<TransmissionBean> {

	/**
	 * One formatter is shared by every row; the "0.0" pattern keeps one decimal, so a score of
	 * 3.76 shows as 3.8 and a score of 4 shows as 4.0.
	 */
	private DecimalFormat format=new DecimalFormat("0.0");
	public UnlineBookAdapter(ArrayList<TransmissionBean> products,
			Context context) {
		super(products, context);
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.unline_listview_item, null);
			viewHolder=new ViewHolder();
			viewHolder.imageView=(ImageView) convertView.findViewById(R.id.unline_imageViewId);
			viewHolder.bookName=(TextView) convertView.findViewById(R.id.unline_titleId);
			viewHolder.bookSpeak=(TextView) convertView.findViewById(R.id.unline_speakId);
			viewHolder.bookScore=(TextView) convertView.findViewById(R.id.unline_scoreId);
			viewHolder.starts=(LinearLayout) convertView.findViewById(R.id.unline_linearId);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
			// The placeholder stays until displayPic delivers this row's cover, so the earlier
			// row's image is not shown under the new title.
			viewHolder.imageView.setImageResource(R.drawable.background);
			viewHolder.bookName.setText("");
			viewHolder.bookSpeak.setText("");
			viewHolder.bookScore.setText("");
			// Emptied because drawStart is called on this same layout for the new score further
			// down.
			viewHolder.starts.removeAllViews();
		}
		TransmissionBean detail = products.get(position);
		viewHolder.bookName.setText(detail.name);
		viewHolder.bookSpeak.setText("作者:  "+detail.authorName);
		viewHolder.bookScore.setText(format.format(detail.score)+"");
		ViewUtils.drawStart(viewHolder.starts, detail.score, context);
		ImageLoaderUtils.displayPic(detail.pic, viewHolder.imageView);
		
		return convertView;
	}
	
	class ViewHolder{
		public ImageView imageView;
		public TextView bookName;
		public TextView bookSpeak;
		public TextView bookScore;
		public LinearLayout starts;	
	}

}
