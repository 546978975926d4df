/*
 * Shows a swipe-menu chapter list inside a DetailActivity and keeps it in step with playback.
 * onCreate takes the shared singletons, the host activity and the "id" argument, and registers a
 * local receiver for the " ALL_DURATION" action. onCreateView then builds the list, attaches the
 * item and menu listeners, and starts a LoadChaptersThread with this fragment. onDestroy
 * unregisters the receiver. syncTransmission copies the activity's detail bean into the app-wide
 * TransmissionBean, and the receiver compares that bean's id with articleId.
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

import com.ralnolio.R;
import com.ralnolio.adapter.ChapterAdapter;
import com.ralnolio.app.AudioApplication;
import com.ralnolio.app.DetailActivity;
import com.ralnolio.bean.BaseBean;
import com.ralnolio.bean.BookArtic;
import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.bean.RadioArr;
import com.ralnolio.bean.TransmissionBean;
import com.ralnolio.data.DataManager;
import com.ralnolio.sound.SoundServer;
import com.ralnolio.swipemenulistview.SwipeMenuCreator;
import com.ralnolio.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

public class OffChapterFragment extends Fragment {
	SwipeMenuListView listView;
	TextView titleView, footerView;
	DataManager dataManager;
	/**
	 * Read from the "id" argument in onCreate. It stays 0 when no arguments were given, and the
	 * receiver compares it with the transmission id before marking a playing row.
	 */
	int articleId;
	ArrayList<BookArticleRow> articles;
	/**
	 * Broadcasts are ignored while this is null, so nothing is highlighted before an adapter
	 * exists.
	 */
	ChapterAdapter adapter;
	AudioApplication app;
	DetailActivity activity;
	@SuppressLint("HandlerLeak")
	Handler handler = new FragmentHandler(this);
	private Recevie receiver;
	private LocalBroadcastManager broadcastManager;
	private SwipeMenuCreator menuCreator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_on_chapter, container, false);
		listView = (SwipeMenuListView) view.findViewById(R.id.fragment_chapter_list);
		listView.setOnItemClickListener(new ItemClickListener(this));
		titleView = (TextView) view.findViewById(R.id.fragment_chapter_title);
		footerView = (TextView) view.findViewById(R.id.fragment_chapter_footer);
		new LoadChaptersThread(this).start();

		/*
		 * 该方法新建menu
		 */
		menuCreator = new ArticleMenuCreator(this);
		// The creator is set before the menu-click listener, so swipe menus are built for the same
		// list that reports their clicks.
		listView.setMenuCreator(menuCreator);
		listView.setOnMenuItemClickListener(new MenuItemClickListener(this));
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataManager = DataManager.getInstance();
		articles = new ArrayList<BookArticleRow>();
		// The host must be a DetailActivity, or this cast throws ClassCastException. onCreate runs
		// while the fragment is attached, so getActivity() returns the host here.
		activity = (DetailActivity) getActivity();
		broadcastManager = LocalBroadcastManager.getInstance(activity);
		app = (AudioApplication) activity.getApplication();
		Bundle bundle = getArguments();
		if (bundle != null) {
			articleId = bundle.getInt("id");
		}
		receiver = new Recevie();
		IntentFilter filter = new IntentFilter();
		// This action string must match the check in Recevie.onReceive exactly, or refreshes are
		// filtered out.
		filter.addAction(" ALL_DURATION");
		broadcastManager.registerReceiver(receiver, filter);
		// 注册广播
	}

	/**
	 * articleRowId is used only in the tracking event. The download itself is requested for the
	 * whole item by the transmission id, and app.transmission must hold a TransmissionBean for
	 * either cast to succeed.
	 */
	private void downloadArticle(int articleRowId) {
		dataManager.trackEvent("downArtic", new String[] { articleRowId + "", ((TransmissionBean) app.transmission).id + "" });
		dataManager.downloadBook(((TransmissionBean) app.transmission).id);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			broadcastManager.unregisterReceiver(receiver);
		}
		// Clearing the field makes a repeated call skip unregistering.
		receiver = null;
	}

	/**
	 * Returns true only when both beans are non-null, the detail bean is a BookArtic or RadioArr,
	 * and its id already equals transmission.id. On a mismatch the fields are overwritten and
	 * false is returned. Example: transmission.id 5 and a BookArtic with id 9 gives id 9 and type
	 * 1, returns false, and a second call then returns true. Other BaseBean subtypes leave the
	 * transmission unchanged and return false.
	 */
	public boolean syncTransmission(TransmissionBean transmission) {
		boolean isSync = false;
		BaseBean data = activity.getDetailBean();
		if (data == null || transmission == null)
			return isSync;
		if (data instanceof BookArtic) {
			BookArtic bookArtic = (BookArtic) data;
			isSync = transmission.id == bookArtic.id;
			if (!isSync) {
				transmission.id = bookArtic.id;
				transmission.authorName = bookArtic.author_name;
				transmission.desc = bookArtic.book_desc;
				transmission.pic = bookArtic.book_pic;
				transmission.score = bookArtic.book_score;
				transmission.section = bookArtic.book_section;
				transmission.name = bookArtic.book_name;
				// Type 1 marks a book and type 2 a radio; PC_Fragment picks its share wording from
				// this value.
				transmission.type = 1;
			}
		} else if (data instanceof RadioArr) {
			RadioArr radioArr = (RadioArr) data;
			isSync = transmission.id == radioArr.id;
			if (!isSync) {
				transmission.id = radioArr.id;
				transmission.authorName = radioArr.author_name;
				transmission.desc = radioArr.radio_desc;
				transmission.pic = radioArr.radio_pic;
				transmission.score = radioArr.radio_score;
				transmission.name = radioArr.radio_name;
				transmission.section = radioArr.radio_section;
				transmission.type = 2;
			}
		}
		return isSync;

	}

	class Recevie extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(" ALL_DURATION")) {
				if (adapter != null) {
					// A row is marked playing only if a current article exists, this fragment's id
					// matches the transmission, and playState is 2. Otherwise the list is only
					// refreshed, and any earlier marking is kept.
					if (app.currentArticle != null 
							&& articleId == ((TransmissionBean) app.transmission).id 
							&& SoundServer.playState == 2) {
						adapter.setPlayingArticle(((BookArticleRow) app.currentArticle).id);
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

}
