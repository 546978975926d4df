/*
 * Fragment hosted by a DetailActivity that lists the chapters of one item and starts downloads and
 * playback from them. onCreate reads the id, type and section count from the arguments and
 * registers a local receiver. onCreateView then either reuses the application's cached rows or
 * requests them through ApiClient with ArticlesSuccessListener and ArticlesErrorListener. Tapping
 * the download icon toggles a DownService job, and tapping a row opens NewPlayControalActivity
 * after the shared transmission bean is synced with the activity's current item. onDestroy cancels
 * the request and unregisters the receivers.
 */
package com.ralnolio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnolio.adapter.ChapterAdapter;
import com.ralnolio.app.AudioApplication;
import com.ralnolio.app.DetailActivity;
import com.ralnolio.app.LoginActivity;
import com.ralnolio.app.NewPlayControalActivity;
import com.ralnolio.app.R;
import com.ralnolio.bean.BaseBean;
import com.ralnolio.bean.BookArtic;
import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.bean.RadioArr;
import com.ralnolio.bean.TransmissionBean;
import com.ralnolio.broadcast.NetStatusReceiver;
import com.ralnolio.broadcast.UpDataBroadCast;
import com.ralnolio.customView.MyListView;
import com.ralnolio.db.DataManager;
import com.ralnolio.http.ApiClient;
import com.ralnolio.netmanager.DownService;
import com.ralnolio.netmanager.DownloadCenter;
import com.ralnolio.netmanager.DownloadedArticle;
import com.ralnolio.sound.SoundServer;

import java.util.ArrayList;

public class AllChapterFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	MyListView listView = null;
	private ImageView downloadIcon;
	TextView title;
	/**
	 * 1 selects the book request in loadArticles and 2 the radio request; any other value matches
	 * neither branch.
	 */
	private int type;
	/**
	 * Item id from the arguments, also compared with app.transmission.id to decide whether cached
	 * rows apply.
	 */
	int bookId;
	/**
	 * Sent as the size parameter of the article request.
	 */
	int section;

	ChapterAdapter adapter;
	Handler handler = new AllChapterHandler(this);
	/**
	 * Rows for this item, created empty in onCreate and filled from the cache or through
	 * addNewArticles and addDownloadedArticles.
	 */
	ArrayList<BookArticleRow> articles;
	UpDataBroadCast updateReceiver;

	DataManager downloadManager;
	/**
	 * 0 shows ic_download and 1 shows ic_downloaded, and onClick toggles between the two; 3 hides
	 * the icon.
	 */
	int downState = 0;
	DetailActivity activity;
	AudioApplication app;
	protected ApiClient dataManager;
	/**
	 * Kept so that onDestroy can cancel the article request while it is pending.
	 */
	private com.lidroid.xutils.http.HttpHandler<String> request;
	private LinearLayout emptyView;
	/**
	 * States other than 0 and 1, such as 3, leave the icon unchanged.
	 */
	private void updateDownloadIcon() {
		if (downState == 1) {
			downloadIcon.setImageResource(R.drawable.ic_downloaded);
		} else if (downState == 0) {
			downloadIcon.setImageResource(R.drawable.ic_download);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View allChapter = inflater.inflate(R.layout.view_all_chapter, container,
				false);
		title = (TextView)allChapter.findViewById(R.id.title);
		downloadIcon = (ImageView)allChapter.findViewById(R.id.download);
		listView = (MyListView)allChapter.findViewById(R.id.listView);
		emptyView = (LinearLayout)allChapter.findViewById(R.id.empty_view);
		// When status is 0, only the empty view is shown: no click listeners, download state or
		// article load are set up.
		if(NetStatusReceiver.status == 0){
			emptyView.setVisibility(View.VISIBLE);
			return allChapter;
		}
		listView.setOnItemClickListener(this);
		downloadManager = DataManager.getInstance();
		// The download state is read only when a downBook record exists for bookId; otherwise it
		// stays 0.
		if (downloadManager.isDownloaded("downBook",
				new String[] { "" + bookId })) {
			downState = downloadManager.getDownState(bookId);
		}
		if (downState == 1) {
			downloadIcon.setImageResource(R.drawable.ic_downloaded);
		} else if (downState == 3) {
			downloadIcon.setVisibility(View.GONE);
		}
		downloadIcon.setOnClickListener(this);
		// When the app is already on this item with cached articles, those are copied in instead
		// of fetched; when they are this fragment's own list they are already in. Message 2 goes
		// to AllChapterHandler.
		if(app.transmission.id==bookId&&app.cachedArticles!=null&&!app.cachedArticles.isEmpty()){
			if (articles != app.cachedArticles) {
				articles.clear();
				articles.addAll(app.cachedArticles);
			}
			handler.sendEmptyMessage(2);
		}else{
			loadArticles("data");	
		}
		return allChapter;
	}

	/**
	 * Builds the URL from type, bookId and section and sends it through ApiClient, keeping the
	 * returned handler in request so it can be cancelled.
	 */
	private void loadArticles(String tag) {
		String url = null;
		if (bookId == 0) {

		}
		if (type == 1) {
			url = "http://api.storyshelf.example/api.php?act=book_detail&agent=v2&oprate=get_book_detail_article&id="
					+ bookId + "&size=" + section;
		} else if (type == 2) {
			url = "http://api.storyshelf.example/api.php?act=radio_detail&agent=v2&oprate=get_radio_detail_article&id="
					+ bookId + "&size=" + section;
		}
		request = dataManager.get(url, tag, new ArticlesSuccessListener(this),
				new ArticlesErrorListener(this));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires a DetailActivity host; any other activity throws ClassCastException
		// here.
		activity = (DetailActivity) getActivity();
		localBroadcastManager = LocalBroadcastManager
				.getInstance(activity);
		app = (AudioApplication) activity.getApplication();
		dataManager = ApiClient.getInstance();
		// Created before onCreateView, which either fills it from the cache or starts the request.
		articles = new ArrayList<BookArticleRow>();
		Bundle bundle = getArguments();
		// Without arguments, bookId, type and section all stay 0.
		if (bundle != null) {
			bookId = bundle.getInt("id");
			type = bundle.getInt("type");
			section = bundle.getInt("section");
		}
		// Listens locally for the same action string that Recevie checks, so playback updates
		// refresh this list.
		receiver = new Recevie();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(" ALL_DURATION");
		localBroadcastManager.registerReceiver(receiver, intentFilter);
	}

	/**
	 * For each row with a nonzero bookId, looks up its downloaded copy in DownloadCenter and
	 * appends that copy's row. Rows with bookId 0 or with no downloaded copy are skipped, and this
	 * method does not filter duplicates.
	 */
	public void addDownloadedArticles(ArrayList<BookArticleRow> articlesList) {
		DownloadCenter downloadCenter = DownloadCenter.getInstance();
		for (BookArticleRow articleRow : articlesList) {
			if (articleRow.bookId == 0) {
				continue;
			}
			DownloadedArticle article = downloadCenter
					.getDownloadedArticle(articleRow.id, articleRow.bookId);
			if (article != null) {
				Log.i("info", "a");
				articles.add(article.getArticleRow());
			}
		}
	}

	/**
	 * Appends only rows that the list does not already contain by equals. Each check runs against
	 * the growing list, so a row repeated within newArticles is added once.
	 */
	public void addNewArticles(ArrayList<BookArticleRow> newArticles) {
		for (BookArticleRow ar : newArticles) {
			if (!this.articles.contains(ar)) {
				this.articles.add(ar);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (updateReceiver != null) {
			activity.unregisterReceiver(updateReceiver);
		}
		updateReceiver = null;
		adapter = null;
		// Stops a pending article request, whose listeners hold a reference to this fragment.
		if(request!=null){
			request.cancel();
		}
		if (receiver != null) {
			localBroadcastManager.unregisterReceiver(receiver);
		}
		receiver=null;
	}

	/**
	 * Returns true only when newTransmission already carries the id of the activity's current book
	 * or radio. On a mismatch it copies that item's fields in, with type 1 for a book or 2 for a
	 * radio, and still returns false. For example, transmission id 7 against book 9 copies book
	 * 9's fields and returns false. A null bean or argument, or a bean of another class, returns
	 * false and changes nothing.
	 */
	public boolean syncTransmission(TransmissionBean newTransmission) {
		boolean same = false;
		BaseBean bean = activity.getCurrentBean();
		if (bean == null || newTransmission == null) {
			return false;
		} else if (bean instanceof BookArtic) {
			BookArtic book = (BookArtic) bean;
			same = (newTransmission.id == book.id);
			if (!same) {
				newTransmission.id = book.id;
				newTransmission.authorName = book.author_name;
				newTransmission.desc = book.book_desc;
				newTransmission.pic = book.book_pic;
				newTransmission.score = book.book_score;
				newTransmission.section = book.book_section;
				newTransmission.name = book.book_name;
				newTransmission.type = 1;
			}
		} else if (bean instanceof RadioArr) {
			RadioArr radio = (RadioArr) bean;
			same = (newTransmission.id == radio.id);
			if (!same) {
				newTransmission.id = radio.id;
				newTransmission.authorName = radio.author_name;
				newTransmission.desc = radio.radio_desc;
				newTransmission.pic = radio.radio_pic;
				newTransmission.score = radio.radio_score;
				newTransmission.name = radio.radio_name;
				newTransmission.section = radio.radio_section;
				newTransmission.type = 2;
			}
		}
		return same;

	}

	@Override
	public void onClick(View v) {
		// Without a token the user is sent to login, and the download state stays as it is.
		if (TextUtils.isEmpty(app.token)) {
			Intent login = new Intent(activity, LoginActivity.class);
			login.putExtra("type", 1);
			activity.startActivity(login);
		} else {
			// If previousTransmission referred to another item, it now holds this one, and
			// selectedArticles is replaced with this fragment's rows to match.
			boolean same = syncTransmission(app.previousTransmission);
			if (!same) {
				app.selectedArticles.clear();
				app.selectedArticles.addAll(articles);
			}
			Intent down = new Intent(activity, DownService.class);
			// State 0 sends type 3 and state 1 sends type 4, and the state flips before the
			// service starts. From state 3 no type is added and the state stays 3.
			if (downState == 0) {
				down.putExtra("type", 3);
				downState = 1;
			} else if (downState == 1) {
				down.putExtra("type", 4);
				downState = 0;
			}
			activity.startService(down);
			updateDownloadIcon();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The application now refers to this same list object, so later additions here also appear
		// in app.cachedArticles.
		app.cachedArticles=articles;
		BookArticleRow articleRow;
		articleRow = (BookArticleRow) parent.getItemAtPosition(position);
		Intent play = new Intent(activity, NewPlayControalActivity.class);
		play.putExtra("r_id", articleRow.id);
		play.putExtra("look_type", 1);
		Bundle bundle= new Bundle();
		// isSame records whether app.transmission already referred to this item before
		// syncTransmission overwrote it.
		bundle.putBoolean("isSame", syncTransmission(app.transmission));
		play.putExtras(bundle);
		startActivity(play);
	}

	private LocalBroadcastManager localBroadcastManager;
	private Recevie receiver;

	/**
	 * On each broadcast with that action, marks the current article when SoundServer.playState is
	 * 1 and then redraws the list; without an adapter it does nothing.
	 */
	class Recevie extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(" ALL_DURATION")) {
				if (adapter != null
						&& app.currentArticle != null
						&& SoundServer.playState == 1) {
					// app.currentArticle is cast to BookArticleRow, so it must hold one whenever
					// this runs.
					adapter.setCurrentId(((BookArticleRow) app.currentArticle).id);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
