/*
 * Shows download queue rows built from XutlsDown entries and lets the user toggle each download.
 * getView reads the entry's BookArticleRow and alternates the row background by position. It then
 * shows either a waiting image or a circular progress with a pause or start icon, depending on
 * status. Finally it stores the row bean as the tag of the control area. The adapter is the click
 * listener for every control area. onClick reads that tag back and starts DownService with a type
 * chosen from the status, plus the article and book ids.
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

import com.ralnolio.app.R;
import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.customView.CrirleProgressView;
import com.ralnolio.netmanager.DownService;
import com.ralnolio.netmanager.XutlsDown;

import java.util.ArrayList;

public class DowningAdapter extends BasicAdapter<XutlsDown> implements View.OnClickListener {
	public DowningAdapter(ArrayList<XutlsDown> products, Context context) {
		super(products, context);
	}
	@Override
	public View getView(int postion, View view, ViewGroup parent) {
		 ViewHolder viewHoder = null;
		 if (view == null) {
			 viewHoder = new ViewHolder();
			 view = LayoutInflater.from(context).inflate(
					 R.layout.unline_loading_item, null);
			 viewHoder.tvBookName = (TextView) view
					 .findViewById(R.id.loading_BookNameId);
			 viewHoder.tvArticName = (TextView) view
					 .findViewById(R.id.loading_chapterId);
			 viewHoder.tvTime = (TextView) view
					 .findViewById(R.id.loading_sizeId);
			 viewHoder.progress = (CrirleProgressView) view
					 .findViewById(R.id.row_item_progress);
			 viewHoder.small=(ImageView) view.findViewById(R.id.row_item_pro_Img);
			 viewHoder.ivWaiting = (ImageView) view
					 .findViewById(R.id.loading_prepare_Img);
			 viewHoder.controal = (RelativeLayout) view
					 .findViewById(R.id.loading_controal);
			 view.setTag(viewHoder);
		 } else {
			 viewHoder = (ViewHolder) view.getTag();
		}
		
		XutlsDown xutlsDown=products.get(postion);
		BookArticleRow rowBean = xutlsDown.getRow();
		// The tag links the shared click listener to this row's bean. It is reset on every bind,
		// so a recycled control area points at the item it currently shows.
		viewHoder.controal.setTag(rowBean);
		// Even positions get grey 238 and odd positions grey 244. For example, rows 0, 2 and 4 are
		// darker than rows 1 and 3.
		if (postion == 0 || postion % 2 == 0) {
			view.setBackgroundColor(Color.rgb(238, 238, 238));
		} else {
			view.setBackgroundColor(Color.rgb(244, 244, 244));
		}
		// Status 1 shows the waiting image. Status 3 shows progress with the pause icon, and
		// status 4 shows progress with the start icon. Other values change neither visibility nor
		// icon, so a recycled row keeps whatever the previous item left.
		switch (rowBean.status) {
			case 1:
				viewHoder.ivWaiting.setVisibility(View.VISIBLE);
				viewHoder.progress.setVisibility(View.GONE);
				break;
			case 3:
				viewHoder.ivWaiting.setVisibility(View.GONE);
				viewHoder.progress.setVisibility(View.VISIBLE);
				viewHoder.progress.setStyle(0);
				viewHoder.progress.setRoundWidth(4);
				viewHoder.progress.setRoundColor(Color.WHITE);
				viewHoder.progress.setProgress(rowBean.precent);
				viewHoder.progress.setRoundProgressColor(Color.GREEN);
				viewHoder.small.setImageResource(R.drawable.pause_small);
				break;
			case 4:
				viewHoder.ivWaiting.setVisibility(View.GONE);
				viewHoder.progress.setVisibility(View.VISIBLE);
				viewHoder.progress.setStyle(0);
				viewHoder.progress.setRoundWidth(4);
				viewHoder.progress.setRoundColor(Color.WHITE);
				viewHoder.progress.setProgress(rowBean.precent);
				viewHoder.progress.setRoundProgressColor(Color.GREEN);
				viewHoder.small.setImageResource(R.drawable.start_small);
				break;
			default:
				break;
		}
		// The same listener instance serves every row; which download a click affects is decided
		// solely by the tag set above.
		viewHoder.controal.setOnClickListener(this);
		viewHoder.tvBookName.setText(rowBean.bookName);
		viewHoder.tvArticName.setText(rowBean.article_name);
		viewHoder.tvTime.setText(rowBean.duration);	
		return view;
	}

	class ViewHolder {
		 public TextView tvBookName;
		 public TextView tvArticName;
		 public TextView tvTime;
		 public ImageView ivWaiting;
		 public ImageView small;
		 public CrirleProgressView progress;
		 public RelativeLayout controal;
	}

	@Override
	public void onClick(View v) {
		// Status 1 or 3 sends type 6, and status 4 sends type 5. For example, a row at status 3,
		// showing the pause icon, sends type 6. Any other status sends an Intent carrying only the
		// two ids and no type extra.
		BookArticleRow rowBean=(BookArticleRow) v.getTag();
		Intent intent=new Intent(context,DownService.class);
		switch (rowBean.status) {
			case 1:
			case 3:
				intent.putExtra("type", 6);
				break;
			case 4:
				intent.putExtra("type", 5);
				break;
			default:
				break;
		}
		intent.putExtra("articId",rowBean.id);
		intent.putExtra("bookId",rowBean.bookId );
		// If DownService is already running, startService delivers this Intent to it again rather
		// than creating a second instance.
		context.startService(intent);
	}
}
