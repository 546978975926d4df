/*
 * Lists a book's articles as rows with alternating shading, each showing title, duration and a
 * download control whose look follows the row's status code. The host marks the current article
 * with setId, which turns that title green. Tapping the control starts DownService with an action
 * type chosen from the status, plus the article and book ids. The adapter never changes a row's
 * status itself and only reads it when drawing. downId is only stored and returned here.
 */
package com.ralnolio.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnolio.app.AudioApplication;
import com.ralnolio.app.R;
import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.customView.CrirleProgressView;
import com.ralnolio.netmanager.DownService;

import java.util.ArrayList;

public class RowItemAdapter extends BasicAdapter<BookArticleRow> implements View.OnClickListener{
	/**
	 * Id of the highlighted article. It stays 0 until setId is called, so before that only a row
	 * whose id is 0 matches.
	 */
	private int id;
	private int downId;
	ImageView small;
	public RowItemAdapter(ArrayList<BookArticleRow> products, Context context,AudioApplication audioApplication) {
		super(products, context);
	}
	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.rows_item_layout,null);
			viewHolder.tvTitle = (TextView)convertView.findViewById(R.id.row_title);
			viewHolder.tvTime = (TextView)convertView.findViewById(R.id.row_duration);
			viewHolder.ivDown = (ImageView)convertView.findViewById(R.id.row_down_Id);
			viewHolder.progressView = (CrirleProgressView)convertView.findViewById(R.id.row_item_progress);
			viewHolder.controal = (RelativeLayout)convertView.findViewById(R.id.row_item_controal);
			viewHolder.small = (ImageView)convertView.findViewById(R.id.row_item_pro_Img);
			convertView.setTag(viewHolder);
		}else{
			// Reused rows are not blanked here. Each bind below sets title colour, background,
			// text and the control's tag and listener, and the status switch sets the download
			// views for the codes it handles.
			viewHolder = (ViewHolder)convertView.getTag();
		}
		BookArticleRow articlRow = products.get(position);
		// The row matching the highlighted id gets a green title; every other row gets grey, which
		// also undoes the green on a recycled row.
		if(articlRow.id==id){
			viewHolder.tvTitle.setTextColor(Color.rgb(139, 184, 116));
		}else{
			viewHolder.tvTitle.setTextColor(Color.rgb(153, 153, 153));
		}
		// Even positions (0, 2, 4) get the deep background and odd ones (1, 3) the light one,
		// giving alternating shading down the list.
		if (position == 0 || position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.listview_selector_deep_bg);  
		}else{
			convertView.setBackgroundResource(R.drawable.listview_selector_light_bg);  
		}
		// Status 0 shows the download icon and 1 a waiting icon. Statuses 4 and 3 swap the icon
		// for the progress ring set to precent, with a start glyph for 4 and a pause glyph for 3.
		// Status 6 shows the done icon and disables the control. Other codes change none of these
		// views.
		switch (articlRow.status) {
		case 0:
			viewHolder.controal.setEnabled(true);
			viewHolder.ivDown.setVisibility(View.VISIBLE);
			viewHolder.ivDown.setImageResource(R.drawable.down);
			viewHolder.progressView.setVisibility(View.GONE);
			break;
		case 1://等待下载
			viewHolder.ivDown.setVisibility(View.VISIBLE);
			viewHolder.ivDown.setImageResource(R.drawable.wait);
			viewHolder.controal.setEnabled(true);
			viewHolder.progressView.setVisibility(View.GONE);
			break;
		case 4://下载暂停
			viewHolder.controal.setEnabled(true);
			viewHolder.ivDown.setVisibility(View.GONE);
			viewHolder.progressView.setVisibility(View.VISIBLE);
			viewHolder.progressView.setStyle(0);
			viewHolder.progressView.setRoundWidth(4);
			viewHolder.progressView.setRoundColor(Color.WHITE);
			viewHolder.progressView.setProgress(articlRow.precent);
			viewHolder.progressView.setRoundProgressColor(Color.GREEN);
			viewHolder.small.setImageResource(R.drawable.start_small);
			break;
		case 3://正在下载
			viewHolder.controal.setEnabled(true);
			viewHolder.ivDown.setVisibility(View.GONE);
			viewHolder.progressView.setVisibility(View.VISIBLE);
			viewHolder.progressView.setStyle(0);
			viewHolder.progressView.setRoundWidth(4);
			viewHolder.progressView.setRoundColor(Color.WHITE);
			viewHolder.progressView.setProgress(articlRow.precent);
			viewHolder.progressView.setRoundProgressColor(Color.GREEN);
			viewHolder.small.setImageResource(R.drawable.pause_small);
			break;
		case 6:
			// A disabled view does not dispatch clicks from touches, so onClick is not reached
			// from a completed row.
			viewHolder.controal.setEnabled(false);
			viewHolder.ivDown.setVisibility(View.VISIBLE);
			viewHolder.ivDown.setImageResource(R.drawable.down_success);
			viewHolder.progressView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// The row object rides on the control's tag so the single listener, this adapter, can tell
		// which article was tapped.
		viewHolder.controal.setTag(articlRow);
		viewHolder.controal.setOnClickListener(this);
		viewHolder.tvTitle.setText(articlRow.article_name);
		viewHolder.tvTime.setText(articlRow.duration);
		return convertView;
	}

	/**
	 * Takes effect on each row the next time getView binds it.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public int getDownId() {
		return downId;
	}

	public void setDownId(int downId) {
		this.downId = downId;
	}

	@Override
	public void onClick(View v) {
		// Status maps to the service's type extra: 0 becomes 1, 1 or 3 become 6, and 4 becomes 5.
		// For any other status no type is put. articId and bookId are added in every case before
		// the service is started.
		BookArticleRow row = (BookArticleRow)v.getTag();
		Intent intent = new Intent(context,DownService.class);
		if(row.status == 0){
			intent.putExtra("type", 1);
		}else if(row.status == 1 || row.status == 3){
			intent.putExtra("type", 6);
		}else if(row.status == 4){
			intent.putExtra("type", 5);
		}
		intent.putExtra("articId", row.id);
		intent.putExtra("bookId", row.bookId);
		context.startService(intent);
	}
	/**
	 * controal is the clickable area that carries the row as its tag; small is the glyph shown
	 * with the progress ring.
	 */
	class ViewHolder {
		public TextView tvTitle;
		public TextView tvTime;
		public ImageView ivDown;
		public CrirleProgressView progressView;
		public RelativeLayout controal;
		public ImageView small;
		
	}

}
