package com.ralnolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnolio.app.R;
import com.ralnolio.bean.BookArticleRow;

import java.util.ArrayList;

/**
 * The programmes of the user's radio (Fm_HomeActivity). Each row's play, upload, edit and delete
 * buttons carry the programme id as tag and go to the given listener. Upload shows only for a
 * programme not uploaded yet (step -1); while it uploads, its percentage stands in for the
 * duration. The play button's image is left to the listener.
 */
public class ArticleAdapter extends BasicAdapter<BookArticleRow> {
	private View.OnClickListener listener;

	public ArticleAdapter(ArrayList<BookArticleRow> products, Context context, View.OnClickListener listener) {
		super(products, context);
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fm_article_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.fm_article_name);
			holder.boyin = (TextView) convertView.findViewById(R.id.fm_article_boyin);
			holder.duration = (TextView) convertView.findViewById(R.id.fm_article_duration);
			holder.playPause = (ImageView) convertView.findViewById(R.id.play_pause);
			holder.upload = (ImageView) convertView.findViewById(R.id.upload_button);
			holder.edit = (ImageView) convertView.findViewById(R.id.edit_button);
			holder.delete = (ImageView) convertView.findViewById(R.id.delete_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BookArticleRow row = products.get(position);
		holder.name.setText(row.article_name);
		holder.boyin.setText(row.boyin_name);
		holder.duration.setText(row.precent != 0 ? row.precent + "%" : row.duration);
		holder.upload.setVisibility(row.step == -1 ? View.VISIBLE : View.GONE);
		for (View button : new View[] { holder.playPause, holder.upload, holder.edit, holder.delete }) {
			button.setTag(row.id);
			button.setOnClickListener(listener);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView name;
		public TextView boyin;
		public TextView duration;
		public ImageView playPause;
		public ImageView upload;
		public ImageView edit;
		public ImageView delete;
	}
}
