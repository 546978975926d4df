/*
 * Lists listening-history entries that mix books and radio programs in one list. Each
 * BookRadioDetailBean carries a view_type that decides which of its fields fill the shared
 * record_listview_item row. getView caches child views in a tagged ViewHolder and resets recycled
 * rows. It then binds either the book fields or the radio fields, and draws five stars from the
 * chosen score with the private drawStart.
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

public class ListenRecordAdapter extends BasicAdapter<BookRadioDetailBean> {
	public ListenRecordAdapter(ArrayList<BookRadioDetailBean> products, Context context) {
		super(products, context);
	}
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHoder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.record_listview_item, null);
			viewHoder = new ViewHolder();
			viewHoder.imageView = (ImageView) view
					.findViewById(R.id.record_imageViewId);
			viewHoder.bookName = (TextView) view
					.findViewById(R.id.record_titleId);
			viewHoder.bookSpeak = (TextView) view
					.findViewById(R.id.record_speakId);
			viewHoder.bookScore = (TextView) view
					.findViewById(R.id.record_scoreId);
			viewHoder.starts = (LinearLayout) view
					.findViewById(R.id.record_linearId);
			view.setTag(viewHoder);
		} else {
			// The reset matters here because an item with an unexpected view_type sets nothing. A
			// reused row then stays blank, with the placeholder image, empty texts and no stars,
			// instead of showing the previous entry.
			viewHoder = (ViewHolder) view.getTag();
			viewHoder.imageView.setImageResource(R.drawable.background);
			viewHoder.bookName.setText("");
			viewHoder.bookSpeak.setText("");
			viewHoder.bookScore.setText("");
			viewHoder.starts.removeAllViews();
		}
		BookRadioDetailBean radio = products.get(position);
		// view_type 1 fills the row from book_name, boyin_name, book_score and book_pic. view_type
		// 2 uses radio_name, author_name behind the "台长" label, radio_score and radio_pic. Any
		// other value skips both branches, so a fresh row shows the layout's own defaults.
		if (radio.view_type == 1) {
			viewHoder.bookName.setText(radio.book_name);
			viewHoder.bookSpeak.setText("作者:  "+radio.boyin_name);
			viewHoder.bookScore.setText(radio.book_score+"");
			drawStart(viewHoder.starts, radio.book_score);
			ImageLoaderUtils.displayPic(radio.book_pic, viewHoder.imageView);
		} else if (radio.view_type == 2) {
			viewHoder.bookName.setText(radio.radio_name);
			viewHoder.bookSpeak.setText("台长 : "+radio.author_name);
			viewHoder.bookScore.setText(radio.radio_score+"");
			drawStart(viewHoder.starts, radio.radio_score);
			ImageLoaderUtils.displayPic(radio.radio_pic, viewHoder.imageView);
		}
		return view;

	}
	/**
	 * Appends five images to a non-null layout. (int)(score/2) are full, one half star follows if
	 * (int)(score%2) is nonzero, and the rest are empty. For example, 5 gives 2 full, 1 half and 2
	 * empty. 10 gives five full.
	 */
	private void drawStart(LinearLayout linear,double score){
		if(linear==null)
			return;
		int fillstar=(int)(score/2);  
		int halfstar=(int)(score%2);
		for(int i=0;i<5;i++){ 
			ImageView iv=new ImageView(context);
			if(i<fillstar){
				iv.setImageResource(R.drawable.fillstar);  
			}else if(halfstar!=0){
				// Only the first non-full slot can become half; clearing the flag makes later
				// slots empty.
				halfstar=0;
				iv.setImageResource(R.drawable.halfstar);  
			}else {
				iv.setImageResource(R.drawable.emptystar);  
			}
			iv.setPadding(6, 6, 0, 0);
			linear.addView(iv);
		}
	}
	/**
	 * Child views of one row, shared by both view_type layouts.
	 */
	class ViewHolder {
		public ImageView imageView;
		public TextView bookName;
		public TextView bookSpeak;
		public TextView bookScore;
		public LinearLayout starts;
	}
}
