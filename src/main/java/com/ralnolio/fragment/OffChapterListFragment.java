/*
 * Lists downloaded chapter rows inside a ChapterListActivity using a SwipeListView and the
 * SQLArticOperation singleton. It follows the same lifecycle as OffChapterFragment: onCreate
 * registers a local " ALL_DURATION" receiver, onCreateView wires the listeners and starts a
 * ListLoadThread with this fragment, and onDestroy unregisters the receiver. Unlike that fragment,
 * it reads no arguments and takes the playing row straight from app.articId.
 */
package com.ralnolio.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnolio.adapter.RowItemAdapter;
import com.ralnolio.app.AudioApplication;
import com.ralnolio.app.ChapterListActivity;
import com.ralnolio.app.R;
import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.customView.SwipeListView;
import com.ralnolio.db.SQLArticOperation;
import com.ralnolio.sound.SoundServer;
import com.ralnolio.swipemenulistview.SwipeMenuCreator;

import java.util.ArrayList;

public class OffChapterListFragment extends Fragment {
	SwipeListView listView;
	TextView titleView, footerView;
	SQLArticOperation dataManager;
	ArrayList<BookArticleRow> articles;
	RowItemAdapter adapter;
	AudioApplication app;
	ChapterListActivity activity;
	@SuppressLint("HandlerLeak")
	Handler handler = new ListHandler(this);
	private Recevie receiver;
	private LocalBroadcastManager broadcastManager;
	private SwipeMenuCreator menuCreator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_on_chapter, container, false);
		listView = (SwipeListView) view.findViewById(R.id.fragment_chapter_list);
		listView.setOnItemClickListener(new ChapterItemClickListener(this));
		titleView = (TextView) view.findViewById(R.id.fragment_chapter_title);
		footerView = (TextView) view.findViewById(R.id.fragment_chapter_footer);
		new ListLoadThread(this).start();

		/*
		 * 该方法新建menu
		 */
		menuCreator = new ChapterMenuCreator(this);
		listView.setMenuCreator(menuCreator);
		listView.setOnMenuItemClickListener(new ListMenuItemClickListener(this));
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataManager = SQLArticOperation.getManager();
		articles = new ArrayList<BookArticleRow>();
		// The host must be a ChapterListActivity, or this cast fails.
		activity = (ChapterListActivity) getActivity();
		broadcastManager = LocalBroadcastManager.getInstance(activity);
		app = (AudioApplication) activity.getApplication();

		receiver = new Recevie();
		IntentFilter filter = new IntentFilter();
		filter.addAction(" ALL_DURATION");
		broadcastManager.registerReceiver(receiver, filter);
		// 注册广播
	}

	/**
	 * Removes the section keyed by "downArtic" with the row id and the current book id, both as
	 * strings. deBookSize is then called with the same book id, so app.tb must be set before this
	 * is called.
	 */
	void deleteArticle(int articleRowId) {
		dataManager.deleteSection("downArtic", new String[] { articleRowId + "", app.tb.id + "" });
		dataManager.deBookSize(app.tb.id);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			broadcastManager.unregisterReceiver(receiver);
		}
		receiver = null;
	}

	/**
	 * Marks a row only when articId is non-zero and SoundServer.sourceType is 2. A zero articId
	 * means no chapter is set, and the list is then only redrawn.
	 */
	class Recevie extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(" ALL_DURATION")) {
				if (adapter != null) {
					if (app.articId != 0 && SoundServer.sourceType == 2) {
						adapter.setId(app.articId);
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
