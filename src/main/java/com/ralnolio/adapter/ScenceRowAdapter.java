/*
 * Shows a mixed list of books and radio programmes in the shared second-list row layout. Each
 * BookRadioDetailBean's view_type selects which set of fields fills the row. Recycled rows are
 * blanked before binding so nothing from the previous item remains, and stars come from
 * ViewUtils.drawStart.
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
import com.ralnolio.utils.ViewUtils;

import java.util.ArrayList;

public class ScenceRowAdapter extends BasicAdapter<BookRadioDetailBean> {

	public ScenceRowAdapter(ArrayList<BookRadioDetailBean> products, Context context) {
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
			// Clearing every field and the star layout on reuse matters because each branch below
			// fills them only for view_type 1 or 2.
			viewHolder=(ViewHolder)convertView.getTag();
			viewHolder.imageView.setImageResource(R.drawable.background);
			viewHolder.bookName.setText("");
			viewHolder.bookSpeak.setText("");
			viewHolder.bookCount.setText("");
			viewHolder.bookScore.setText("");
			viewHolder.starts.removeAllViews();
		}
		BookRadioDetailBean  bean = products.get(position);
		// view_type 1 reads book_* fields and 2 reads radio_* fields, and both take the label from
		// author_name. Any other value leaves a reused row blank and a new row with the layout's
		// own content.
		if(bean.view_type==1){
			viewHolder.bookName.setText(bean.book_name);
			viewHolder.bookSpeak.setText("作者:  " + bean.author_name);
			// Example: book_listen 120 displays as the play label, then 120, then the unit suffix.
			viewHolder.bookCount.setText("播放:  " + bean.book_listen + " 次");
			// The empty-string concatenation keeps setText on its CharSequence overload, so the
			// score is never read as a resource id.
			viewHolder.bookScore.setText(bean.book_score+ "");
			ViewUtils.drawStart(viewHolder.starts, bean.book_score,context);
			ImageLoaderUtils.displayPic(bean.book_pic, viewHolder.imageView);
		}else if(bean.view_type==2){
			viewHolder.bookName.setText(bean.radio_name);
			viewHolder.bookSpeak.setText("作者:  " + bean.author_name);
			viewHolder.bookCount.setText("播放:  " + bean.radio_listen + " 次");
			viewHolder.bookScore.setText(bean.radio_score+ "");
			ViewUtils.drawStart(viewHolder.starts, bean.radio_score,context);
			ImageLoaderUtils.displayPic(bean.radio_pic, viewHolder.imageView);
		}
		return convertView;
	}
	
	/**
	 * Caches the six child views looked up once when the row is inflated.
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
