/*
 * Binds RadioArr items to unline_listview_item rows showing the program name, an author line, the
 * score, a star strip and a cover image. Child views are cached in a ViewHolder stored as the
 * row's tag, and a recycled row is reset before refilling. The private drawStart builds the five
 * star images from radio_score.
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

import java.util.ArrayList;

public class FmAdapter extends BasicAdapter<RadioArr> {
	public FmAdapter(ArrayList<RadioArr> products, Context context) {
		super(products, context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHoder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.unline_listview_item, null);
			viewHoder = new ViewHolder();
			viewHoder.imageView = (ImageView) view
					.findViewById(R.id.unline_imageViewId);
			viewHoder.bookName = (TextView) view
					.findViewById(R.id.unline_titleId);
			viewHoder.bookSpeak = (TextView) view
					.findViewById(R.id.unline_speakId);
			viewHoder.bookScore = (TextView) view
					.findViewById(R.id.unline_scoreId);
			viewHoder.starts = (LinearLayout) view
					.findViewById(R.id.unline_linearId);
			view.setTag(viewHoder);
		} else {
			// Blanking reused rows hides the prior item until the new data and cover load.
			// Clearing the star layout matters because drawStart only appends.
			viewHoder = (ViewHolder) view.getTag();
			viewHoder.imageView.setImageResource(R.drawable.background);
			viewHoder.bookName.setText("");
			viewHoder.bookSpeak.setText("");
			viewHoder.bookScore.setText("");
			viewHoder.starts.removeAllViews();
		}
		RadioArr radioArr = products.get(position);
		viewHoder.bookName.setText(radioArr.radio_name);
		viewHoder.bookSpeak.setText("作者    "+radioArr.author_name);
		// The "" prefix converts the score to text instead of passing a number to setText.
		viewHoder.bookScore.setText(radioArr.radio_score+"");
		drawStart(viewHoder.starts, radioArr.radio_score);
		ImageLoaderUtils.displayPic(radioArr.radio_pic, viewHoder.imageView);
		return view;
	}
	/**
	 * Adds five images unless the layout is null. (int)(score/2) of them are full, one is half if
	 * (int)(score%2) is nonzero, and the rest are empty. For example, 9 gives 4 full and 1 half. 4
	 * gives 2 full and 3 empty. 5.5 gives 2 full, 1 half and 2 empty.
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
				// Resetting the flag limits the strip to a single half star.
				halfstar=0;
				iv.setImageResource(R.drawable.halfstar);  
			}else {
				iv.setImageResource(R.drawable.emptystar);  
			}
			iv.setPadding(6, 6, 0, 0);
			linear.addView(iv);
		}
	}
	class ViewHolder {
		public ImageView imageView;
		public TextView bookName;
		public TextView bookSpeak;
		public TextView bookScore;
		public LinearLayout starts;
	}

}
