/*
 * Binds radio entries to rows of the shared second-list layout, showing cover, title, author
 * label, play count, score and stars. Rows are recycled through a ViewHolder stored as the view
 * tag and blanked before reuse. Stars are drawn by ViewUtils.drawStart using this adapter's
 * context.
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
import com.ralnolio.bean.RadioArr;
import com.ralnolio.utils.ImageLoaderUtils;
import com.ralnolio.utils.ViewUtils;

import java.util.ArrayList;

public class RadioRowsAdapter extends BasicAdapter<RadioArr> {

	public RadioRowsAdapter(ArrayList<RadioArr> products, Context context) {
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
			// A reused row is cleared before binding so the previous item's cover, text and stars
			// never show under the new item while its image is still loading. The star layout is
			// emptied so the helper starts from nothing.
			viewHolder=(ViewHolder)convertView.getTag();
			viewHolder.imageView.setImageResource(R.drawable.background);
			viewHolder.bookName.setText("");
			viewHolder.bookSpeak.setText("");
			viewHolder.bookCount.setText("");
			viewHolder.bookScore.setText("");
			viewHolder.starts.removeAllViews();
		}
		RadioArr like = products.get(position);
		viewHolder.bookName.setText(like.radio_name);
		viewHolder.bookSpeak.setText("作者:  " + like.author_name);
		// Example: radio_listen 250 displays as the play label, then 250, then the unit suffix.
		viewHolder.bookCount.setText("播放:  " + like.radio_listen + " 次");
		// Appending "" makes the score a string, so setText shows it as text and never takes it as
		// a resource id through the setText(int) overload.
		viewHolder.bookScore.setText(like.radio_score+ "");
		ViewUtils.drawStart(viewHolder.starts, like.radio_score,context);
		ImageLoaderUtils.displayPic(like.radio_pic, viewHolder.imageView);
		return convertView;
	}
	
	/**
	 * Holds the row's child views so lookups happen once per inflated row rather than on every
	 * scroll.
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
