/*
 * Binds each BookDetailBean in the inherited products list to a row of the second_listview_item
 * layout. getView either inflates a row and caches its child views in a ViewHolder stored as the
 * row's tag, or takes a recycled row and resets it. In both cases it then fills the title, the
 * "作者" author line, the "播放" play count, the numeric score, the star strip and the cover image
 * from the item at that position.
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

public class BookRowsAdapter extends BasicAdapter<BookDetailBean> {
	public BookRowsAdapter(ArrayList<BookDetailBean> products, Context context) {
		super(products, context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHoder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.second_listview_item, null);
			viewHoder = new ViewHolder();
			viewHoder.imageView = (ImageView) view
					.findViewById(R.id.second_imageViewId);
			viewHoder.bookName = (TextView) view
					.findViewById(R.id.second_titleId);
			viewHoder.bookSpeak = (TextView) view
					.findViewById(R.id.second_speakId);
			viewHoder.bookCount = (TextView) view
					.findViewById(R.id.second_countId);
			viewHoder.bookScore = (TextView) view
					.findViewById(R.id.second_scoreId);
			viewHoder.starts = (LinearLayout) view
					.findViewById(R.id.second_linearId);
			view.setTag(viewHoder);
		} else {
			// A recycled row still holds the previous item's content. The placeholder image and
			// empty texts cover it until the new values and cover arrive. Emptying the star layout
			// hands ViewUtils.drawStart an empty container on every bind.
			viewHoder = (ViewHolder) view.getTag();
			viewHoder.imageView.setImageResource(R.drawable.background);
			viewHoder.bookName.setText("");
			viewHoder.bookSpeak.setText("");
			viewHoder.bookCount.setText("");
			viewHoder.bookScore.setText("");
			viewHoder.starts.removeAllViews();
		}
		BookDetailBean book = products.get(position);
		viewHoder.bookName.setText(book.book_name);
		viewHoder.bookSpeak.setText("作者:  "+book.author_name);
		viewHoder.bookCount.setText("播放:  "+book.book_listen+" 次");
		// Appending "" turns the score into text. If book_score is an int, setText(int) would
		// treat it as a string resource id instead.
		viewHoder.bookScore.setText(book.book_score+"");
		ViewUtils.drawStart(viewHoder.starts, book.book_score, context);
		ImageLoaderUtils.displayPic(book.book_pic, viewHoder.imageView);
		return view;
	}

	/**
	 * Caches the row's child views so findViewById runs only once per inflated row.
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
