/*
 * Renders books in the unline row layout with cover, title, boyin_name label, score and a
 * five-star strip drawn by its own drawStart. Rows are recycled through a ViewHolder stored as the
 * view tag, and each reused row is reset before binding.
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
import com.ralnolio.bean.BookDetailBean;
import com.ralnolio.utils.ImageLoaderUtils;

import java.util.ArrayList;

public class UnlineAdapter extends BasicAdapter<BookDetailBean> {

	public UnlineAdapter(ArrayList<BookDetailBean> products, Context context) {
		super(products, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.unline_listview_item,null);
			viewHolder=new ViewHolder();
			viewHolder.imageView = (ImageView)convertView.findViewById(R.id.unline_imageViewId);
			viewHolder.bookName = (TextView)convertView.findViewById(R.id.unline_titleId);
			viewHolder.bookSpeak = (TextView)convertView.findViewById(R.id.unline_speakId);
			viewHolder.bookScore = (TextView)convertView.findViewById(R.id.unline_scoreId);
			viewHolder.starts = (LinearLayout)convertView.findViewById(R.id.unline_linearId);
			convertView.setTag(viewHolder);
		}else{
			// The reset matters because drawStart appends five stars per call, so a reused row
			// kept unemptied would show ten or more. The placeholder image covers the wait for the
			// new cover.
			viewHolder=(ViewHolder)convertView.getTag();
			viewHolder.imageView.setImageResource(R.drawable.background);
			viewHolder.bookName.setText("");
			viewHolder.bookSpeak.setText("");
			viewHolder.bookScore.setText("");
			viewHolder.starts.removeAllViews();
		}
		BookDetailBean unlinePage = products.get(position);
		viewHolder.bookName.setText(unlinePage.book_name);
		viewHolder.bookSpeak.setText("作者:  " + unlinePage.boyin_name);
		// Concatenating "" shows the score as text and avoids the setText(int) resource-id
		// overload.
		viewHolder.bookScore.setText(unlinePage.book_score+ "");
		drawStart(viewHolder.starts, unlinePage.book_score);
		ImageLoaderUtils.displayPic(unlinePage.book_pic, viewHolder.imageView);
		return convertView;
	}
	
	/**
	 * Turns a ten-point score into five stars. Example: 3.9 gives full 1 and half (int)1.9 = 1, so
	 * fill, half, empty, empty, empty. 0 gives full 0 and half 0, so five empty stars. Returns
	 * without drawing when the layout is null.
	 */
	private void drawStart(LinearLayout linear,double score){
		if(linear ==null){
			return;
		}
		int full = (int)(score / 2);
		int half = (int)(score % 2);
		for(int i = 0; i < 5; i++){
			ImageView imageView = new ImageView(context);
			if(i < full){
				imageView.setImageResource(R.drawable.fillstar);
			}else if(half != 0){
				// Only one half star can appear, because half is cleared once it has been used.
				half = 0;
				imageView.setImageResource(R.drawable.halfstar);
			}else{
				imageView.setImageResource(R.drawable.emptystar);
			}
			imageView.setPadding(6, 6, 0, 0);
			linear.addView(imageView);
		}
	}
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		public ImageView imageView;
		public TextView bookName;
		public TextView bookSpeak;
		public TextView bookScore;
		public LinearLayout starts;
	}

}
