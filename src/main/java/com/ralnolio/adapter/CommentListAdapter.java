/*
 * Binds CommentArr entries to comment_array_layout rows showing avatar, user name, date, comment
 * text and score. ViewUtils.drawStart adds a star strip from com_score. Child views are looked up
 * once and kept in a ViewHolder stored as the row's tag, so recycled rows skip findViewById.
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
import com.ralnolio.bean.CommentArr;
import com.ralnolio.customView.CircleImageView;
import com.ralnolio.utils.ImageLoaderUtils;
import com.ralnolio.utils.ViewUtils;

import java.util.ArrayList;

public class CommentListAdapter extends BasicAdapter<CommentArr> {
	public CommentListAdapter(ArrayList<CommentArr> products, Context context) {
		super(products, context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.comment_array_layout, null);
			viewHolder.commitContext = (TextView) view
					.findViewById(R.id.comment_context);
			viewHolder.drawStart = (LinearLayout) view
					.findViewById(R.id.drawstar_Layout);
			viewHolder.tvDate = (TextView) view.findViewById(R.id.comment_date);
			viewHolder.tvMark = (TextView) view.findViewById(R.id.comment_mark);
			viewHolder.tvUserName = (TextView) view
					.findViewById(R.id.comment_author);
			viewHolder.userImg = (CircleImageView) view
					.findViewById(R.id.comment_Img);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
			// Only the star layout needs clearing on reuse, because every text field is
			// overwritten below. Emptying it gives ViewUtils.drawStart a fresh container for this
			// item.
			viewHolder.drawStart.removeAllViews();
		}
		CommentArr arr = products.get(position);
		viewHolder.commitContext.setText(arr.com_content);
		viewHolder.tvDate.setText(arr.create_at);
		ImageLoaderUtils.displayPic(arr.avatar, viewHolder.userImg);
		viewHolder.commitContext.setText(arr.com_content);
		// Concatenating with "" makes the score a string rather than a resource id argument.
		viewHolder.tvMark.setText(arr.com_score+"");
		viewHolder.tvUserName.setText(arr.user_name);
		ViewUtils.drawStart(viewHolder.drawStart, arr.com_score, context);
		return view;

	}

	/**
	 * Child views of one inflated row, reused whenever the list recycles that row.
	 */
	class ViewHolder {
		public TextView tvUserName;
		public TextView tvDate;
		public TextView tvMark;
		public TextView commitContext;
		public ImageView rightImageView;
		public LinearLayout drawStart;
		public CircleImageView userImg;
	}

}
