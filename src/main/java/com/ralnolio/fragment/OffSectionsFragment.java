/*
 * Lists the downloaded chapters of the book held in application.tb and drives playback of them
 * through SoundServer. onCreateView starts a worker thread that loads the chapters from the
 * downArtic table and sorts them, then messages the handler. The handler fills the count label,
 * builds a RowItemAdapter and may start the sound service. Swiping a row deletes the chapter's
 * database entry, its local file and its list entry, while tapping a row marks it current and asks
 * SoundServer to play it by row id. notificationStatus lets other code move the current-chapter
 * mark after the adapter exists.
 */
package com.ralnolio.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralnolio.adapter.RowItemAdapter;
import com.ralnolio.app.R;
import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.db.SQLArticOperation;
import com.ralnolio.sound.SoundServer;
import com.ralnolio.swipemenulistview.SwipeMenu;
import com.ralnolio.swipemenulistview.SwipeMenuCreator;
import com.ralnolio.swipemenulistview.SwipeMenuItem;
import com.ralnolio.swipemenulistview.SwipeMenuListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OffSectionsFragment extends BaseFragment<BookArticleRow> {
	private SQLArticOperation so;
	private SwipeMenuListView listView;
	private SwipeMenuCreator creator;
	private TextView tvText;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		so = SQLArticOperation.getManager();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_offsections_layout, null);
		listView = (SwipeMenuListView) view.findViewById(R.id.fragment_swipeListView);
		tvText = (TextView) view.findViewById(R.id.sections_all);
		
		new Thread(){
			@Override
			public void run() {
				// Sorts by article_index ascending, e.g. indexes 3, 1, 2 become 1, 2, 3, since a
				// negative difference puts lhs first.
				ArrayList<BookArticleRow> rows = so.searchOffArticByBookId("downArtic",application.tb.id);
				Collections.sort(rows, new Comparator<BookArticleRow>() { 
		            @Override
		            public int compare(BookArticleRow lhs, BookArticleRow rhs) { 
		            	return lhs.article_index - rhs.article_index; 
		            } 
		        });
				products = rows;
				// products and application.offRows refer to the same list, so later removals
				// through products also change offRows.
				application.offRows = rows;
				handler.sendMessage(Message.obtain());
			}
		}.start();
		creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deItem = new SwipeMenuItem(mActivity);
				// 80 dp in pixels, e.g. 240 px at density 3.0.
				deItem.setWidth((int)(80 * (getResources().getDisplayMetrics().density)));
				deItem.setBackground(new ColorDrawable(Color.rgb(0xF4,122,92)));
				deItem.setTitle("删除");
				deItem.setTitleSize(18);
				deItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deItem);
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Deletion order is the database entry and book size first, then the local file if
				// it exists, then the in-memory row; afterwards SoundServer gets type 11 and the
				// count label is rewritten from the new size.
				BookArticleRow row = products.get(position);
				deleteItem(row.id);
				File file = new File(row.loacalPath);
				if (file.exists()) {
					file.delete();
				}
				products.remove(position);
				Intent intent = new Intent(mActivity,SoundServer.class);
				intent.putExtra("type", 11);
				mActivity.startService(intent);
				adapter.notifyDataSetChanged();
				tvText.setText("共"+products.size()+"章");
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Tapping a chapter calls sendData(2), marks the row current in the adapter and
				// sends SoundServer type 9 with that row's id.
				sendData(2);
				BookArticleRow row = (BookArticleRow) parent.getItemAtPosition(position);
				mActivity.setProegress();
				adapter.setId(row.id);
				Intent intent = new Intent(getActivity(),SoundServer.class);
				intent.putExtra("type", 9);
				intent.putExtra("row_id", row.id);
				mActivity.startService(intent);
			}
		});
		// This local empty-view label shadows the tvText field, which stays the chapter-count
		// label.
		TextView tvText = addEmptyView("当前暂无已下载章节");
		((ViewGroup)listView.getParent()).addView(tvText);
		listView.setEmptyView(tvText);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	private void deleteItem(int id){
		// The selection values are the chapter row id and the current book id, both as strings.
		so.deleteSection("downArtic", new String[]{""+id, ""+application.tb.id});
		so.deBookSize(application.tb.id);
	}
	
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// With a null or empty list no adapter is set, so the list view's empty view stays
			// shown.
			if (listView != null&&products!=null&&!products.isEmpty()) {
				if (!isSame&&isSetData) {//不是当前播放内容
					sendData(2);
				}
				// When play_State is 3 or 6 the service is started with type 1 once the chapter
				// list is in place.
				if (application.play_State == 3 ||(application.play_State == 6&&!products.isEmpty())) {
					Intent intent = new Intent(mActivity,SoundServer.class);
					intent.putExtra("type", 1);
					mActivity.startService(intent);
				}
				tvText.setText("共"+products.size()+"章");
				// A new adapter is built for each message over the current list.
				adapter = new RowItemAdapter(products, mActivity,application);
				listView.setAdapter(adapter);
				// When SoundServer.sourceType is 2 the row matching articId is marked as current.
				if (SoundServer.sourceType == 2) {
					adapter.setId(articId);
				}
			}
		}
	};

	@Override
	protected void getDatas() {}

	@Override
	public void onDestroyView() {
		// Clearing these makes a handler message that arrives after the view is gone fail the
		// listView check and do nothing.
		listView = null;
		products = null;
		tvText = null;
		super.onDestroyView();
	}
	
	/**更改当前播放的章节状态
	 * @param id
	 */
	public void notificationStatus(int id){
		// Does nothing until the handler has built an adapter.
		if (adapter != null) {
			adapter.setId(id);
			adapter.notifyDataSetChanged();
		}
	}
}
