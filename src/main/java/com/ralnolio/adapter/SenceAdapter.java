/*
 * Lists books in the shared second-list row layout with cover, title, boyin_name label, play
 * count, score and stars. Rows are recycled through a ViewHolder kept in the view tag and blanked
 * before reuse. Stars are drawn by ViewUtils.drawStart with this adapter's context.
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
import com.ralnolio.utils.ViewUtils;

import java.util.ArrayList;

public class SenceAdapter extends BasicAdapter<BookDetailBean> {

	public SenceAdapter(ArrayList<BookDetailBean> products, Context context) {
		super(products, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.second_listview_item,null);
			viewHolder=new ViewHolder();
			viewHolder.imageView = (ImageView)convertView.findViewById(R.id.second_imageViewId);
			viewHolder.bookName = (TextView)convertView.findViewById(R.id.second_titleId);
			viewHolder.bookSpeak = (TextView)convertView.findViewById(R.id.second_speakId);
			viewHolder.bookCount = (TextView)convertView.findViewById(R.id.second_countId);
			viewHolder.bookScore = (TextView)convertView.findViewById(R.id.second_scoreId);
			viewHolder.starts = (LinearLayout)convertView.findViewById(R.id.second_linearId);
			convertView.setTag(viewHolder);
		}else{
			// A reused row is cleared first so the previous book's cover, text and stars never
			// remain visible while the new item binds and its image loads.
			viewHolder=(ViewHolder)convertView.getTag();
			viewHolder.imageView.setImageResource(R.drawable.background);
			viewHolder.bookName.setText("");
			viewHolder.bookSpeak.setText("");
			viewHolder.bookCount.setText("");
			viewHolder.bookScore.setText("");
			viewHolder.starts.removeAllViews();
		}
		BookDetailBean like = products.get(position);
		viewHolder.bookName.setText(like.book_name);
		viewHolder.bookSpeak.setText("作者:  " + like.boyin_name);
		// Example: book_listen 42 displays as the play label, then 42, then the unit suffix.
		viewHolder.bookCount.setText("播放:  " + like.book_listen + " 次");
		// The "" concatenation makes the score a string, keeping setText away from its resource-id
		// overload.
		viewHolder.bookScore.setText(like.book_score+ "");
		ViewUtils.drawStart(viewHolder.starts, like.book_score,context);
		ImageLoaderUtils.displayPic(like.book_pic, viewHolder.imageView);
		return convertView;
	}

	/**
	 * Holds the six child views found once when the row is inflated.
	 */
	class ViewHolder {
		public ImageView imageView;
		public TextView bookName;
		public TextView bookSpeak;
		public TextView bookCount;
		public TextView bookScore;
		public LinearLayout starts;
	}

}
