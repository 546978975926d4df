/*
 * Renders each bookmark entry as a list row with cover image, title, a labelled name, numeric
 * score and a five-star strip. getView recycles rows through a ViewHolder kept in the view's tag
 * and resets any reused row before filling it. It then takes book or radio fields depending on
 * view_type. drawStart turns the score into star icons appended to the holder's star layout.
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
import com.ralnolio.bean.BookRadioDetailBean;
import com.ralnolio.utils.ImageLoaderUtils;

import java.util.ArrayList;

public class MybookmarkAdapter extends BasicAdapter<BookRadioDetailBean>{

	public MybookmarkAdapter(ArrayList<BookRadioDetailBean> products, Context context) {
		super(products, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.mybookmark_item,null);
			viewHolder=new ViewHolder();
			viewHolder.imageView = (ImageView)convertView.findViewById(R.id.bookmark_imageViewId);
			viewHolder.bookName = (TextView)convertView.findViewById(R.id.bookmark_titleId);
			viewHolder.bookSpeak = (TextView)convertView.findViewById(R.id.bookmark_speakId);
			viewHolder.bookScore = (TextView)convertView.findViewById(R.id.bookmark_scoreId);
			viewHolder.starts = (LinearLayout)convertView.findViewById(R.id.bookmark_linearId);
			convertView.setTag(viewHolder);
		}else{
			// Reused rows are blanked first. drawStart appends five new star views on every call,
			// so without removeAllViews a recycled row would grow to 10, then 15 stars. The
			// placeholder image covers the cover until ImageLoaderUtils supplies the new picture.
			viewHolder=(ViewHolder)convertView.getTag();
			viewHolder.imageView.setImageResource(R.drawable.background);
			viewHolder.bookName.setText("");
			viewHolder.bookSpeak.setText("");
			viewHolder.bookScore.setText("");
			viewHolder.starts.removeAllViews();
		}
		BookRadioDetailBean unlinePage = products.get(position);
		// view_type 1 fills the row from book_* fields and 2 from radio_* fields with a different
		// label prefix; any other value leaves the row as just reset.
		if(unlinePage.view_type==1){
			viewHolder.bookName.setText(unlinePage.book_name);
			viewHolder.bookSpeak.setText("作者:  " + unlinePage.boyin_name);
			viewHolder.bookScore.setText(unlinePage.book_score+"");
			drawStart(viewHolder.starts, unlinePage.book_score);
			ImageLoaderUtils.displayPic(unlinePage.book_pic, viewHolder.imageView);
		}else if(unlinePage.view_type==2){
			viewHolder.bookName.setText(unlinePage.radio_name);
			viewHolder.bookSpeak.setText("台长:  " + unlinePage.author_name);
			viewHolder.bookScore.setText(unlinePage.radio_score + "");
			drawStart(viewHolder.starts, unlinePage.radio_score);
			ImageLoaderUtils.displayPic(unlinePage.radio_pic, viewHolder.imageView);
		}
		return convertView;
	}
	
	/**
	 * Maps a ten-point score to five stars: full is score/2 truncated, and one half star follows
	 * if the integer part of score%2 is nonzero. Example: 7.5 gives full 3 and half (int)1.5 = 1,
	 * so fill, fill, fill, half, empty. 8.4 gives full 4 and half 0, so four full stars and one
	 * empty. Nothing is drawn when the layout is null.
	 */
	private void drawStart(LinearLayout linear,double score){
		if(linear==null){
			return;
		}
		int full = (int)(score / 2);
		int half = (int)(score % 2);
		for(int i = 0; i < 5; i++){
			ImageView imageView = new ImageView(context);
			if(i < full){
				imageView.setImageResource(R.drawable.fillstar);
			}else if(half != 0){
				// Zeroing half here means at most one half star is ever drawn.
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
	 * Caches the row's child views so findViewById runs once per inflated row instead of on every
	 * bind.
	 */
	class ViewHolder {
		public ImageView imageView;
		public TextView bookName;
		public TextView bookSpeak;
		public TextView bookScore;
		public LinearLayout starts;
	}

}
