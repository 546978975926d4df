/*
 * Binds recommended BookDetailBean items to first_listview_item rows with cover, title, author,
 * play count, score and stars. getView inflates a row and caches its child views in a tagged
 * ViewHolder, or resets a recycled one. It then fills every field from the item at that position.
 * The private drawStart converts book_score into exactly five star images.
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

public class GuessYouLikeAdapter extends BasicAdapter<BookDetailBean> {
	public GuessYouLikeAdapter(ArrayList<BookDetailBean> products,
			Context context) {
		super(products, context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHoder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.first_listview_item, null);
			viewHoder = new ViewHolder();
			viewHoder.imageView = (ImageView) view
					.findViewById(R.id.first_imageViewId);
			viewHoder.bookName = (TextView) view
					.findViewById(R.id.first_titleId);
			viewHoder.bookSpeak = (TextView) view
					.findViewById(R.id.first_speakId);
			viewHoder.bookCount = (TextView) view
					.findViewById(R.id.first_countId);
			viewHoder.bookScore = (TextView) view
					.findViewById(R.id.first_scoreId);
			viewHoder.starts = (LinearLayout) view
					.findViewById(R.id.first_linearId);
			view.setTag(viewHoder);
		} else {
			// A reused row is cleared before refilling, so the old cover, texts and stars do not
			// show. drawStart appends images and relies on the star layout being empty here.
			viewHoder = (ViewHolder) view.getTag();
			viewHoder.imageView.setImageResource(R.drawable.background);
			viewHoder.bookName.setText("");
			viewHoder.bookSpeak.setText("");
			viewHoder.bookCount.setText("");
			viewHoder.bookScore.setText("");
			viewHoder.starts.removeAllViews();
		}
		BookDetailBean recommends = products.get(position);
		viewHoder.bookName.setText(recommends.book_name);
		viewHoder.bookSpeak.setText("作者:  "+recommends.author_name);
		viewHoder.bookCount.setText("播放 : "+recommends.book_listen);
		// Appending "" makes the score a String; setText with a bare int would look up a resource
		// id.
		viewHoder.bookScore.setText(recommends.book_score+"");
		drawStart(viewHoder.starts, recommends.book_score);
		ImageLoaderUtils.displayPic(recommends.book_pic, viewHoder.imageView);
		return view;
	}
	
	/**
	 * Returns at once for a null layout; otherwise it appends five images. Full stars =
	 * (int)(score/2), followed by one half star when (int)(score%2) is nonzero, then empty stars.
	 * For example, 8.0 gives 4 full and 1 empty. 3.0 gives 1 full, 1 half and 3 empty. 1.5 gives 0
	 * full, 1 half and 4 empty.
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
				// Zeroing the flag after use ensures at most one half star per strip.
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
	 * Holds the six child views of an inflated row for reuse.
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
