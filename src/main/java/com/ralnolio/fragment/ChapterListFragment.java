/*
 * Fragment hosted by a ChapterListActivity whose data comes entirely from fields on
 * AudioApplication. onCreate registers a local receiver, and onCreateView reads the download state
 * of app.tb and builds the list through setupList, which also registers a system receiver with the
 * activity. A logged-in user can toggle the book's download through DownService, and tapping a row
 * asks SoundServer to play it. onDestroy releases both receivers.
 */
package com.ralnolio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnolio.adapter.RowItemAdapter;
import com.ralnolio.app.AudioApplication;
import com.ralnolio.app.ChapterListActivity;
import com.ralnolio.app.LoginActivity;
import com.ralnolio.app.R;
import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.bean.TransmissionBean;
import com.ralnolio.broadcast.UpDataBroadCast;
import com.ralnolio.db.SQLArticOperation;
import com.ralnolio.netmanager.DownService;
import com.ralnolio.sound.SoundServer;

/**
 * Shows app.rows for the app's current book (app.tb) rather than loading its own data.
 */
public class ChapterListFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView = null;
	private TextView title;
	private ImageView downloadIcon;
	private SQLArticOperation downloadManager;
	/**
	 * Uses the same states as in AllChapterFragment: 0 and 1 are toggled by onClick, and 3 hides
	 * the icon.
	 */
	int downState = 0;
	/**
	 * Registered with the activity rather than locally, for notificationStatus broadcasts.
	 */
	private UpDataBroadCast updateReceiver;

	ChapterListActivity activity;
	AudioApplication app;
	RowItemAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View chapterList = inflater.inflate(R.layout.view_chapter_list,
				container, false);
		title = (TextView) chapterList.findViewById(R.id.title);
		downloadIcon = (ImageView) chapterList.findViewById(R.id.download);
		listView = (ListView) chapterList.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);

		downloadManager = SQLArticOperation.getManager();
		// The download state is read only if a downBook record exists for the current
		// book. Otherwise it stays 0.
		if (downloadManager.isExist("downBook",
				new String[] { "" + app.tb.id })) {
			downState = downloadManager.getBookStatus(app.tb.id);
		}
		// State 0 leaves the icon as inflated from the layout.
		if (downState == 1) {
			downloadIcon.setImageResource(R.drawable.ic_downloaded);
		} else if (downState == 3) {
			downloadIcon.setVisibility(View.GONE);
		}
		downloadIcon.setOnClickListener(this);
		setupList();
		return chapterList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires a ChapterListActivity host; any other activity throws
		// ClassCastException.
		activity = (ChapterListActivity) getActivity();
		app = (AudioApplication) activity.getApplication();
		receiver = new Recevie();
		localBroadcastManager=LocalBroadcastManager.getInstance(activity);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(" ALL_DURATION");
		localBroadcastManager.registerReceiver(receiver, intentFilter);
	}

	private void setupList() {
		// The header wraps app.tb.section in fixed text.
		title.setText("共" + app.tb.section + "章");
		// The adapter holds app.rows itself, so later changes to that list show after a
		// notify.
		adapter = new RowItemAdapter(app.rows, getActivity(), app);
		// A view rebuilt for this fragment drops the receiver of the view before it.
		if (updateReceiver != null) {
			activity.unregisterReceiver(updateReceiver);
		}
		// The receiver is given the adapter so that notificationStatus broadcasts can update the
		// rows.
		updateReceiver = new UpDataBroadCast(adapter);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("notificationStatus");
		activity.registerReceiver(updateReceiver, intentFilter);
		// The playing row is marked only when app.articId is nonzero and SoundServer.sourceType is
		// 1.
		if (app.articId != 0
				&& SoundServer.sourceType == 1) {
			adapter.setId(app.articId);
		}
		listView.setAdapter(adapter);
	}

	public boolean syncTransmission(TransmissionBean newTransmission) {
		// Compares app.tb with newTransmission. On a mismatch, every field is
		// copied into newTransmission, so the two then match.
		boolean same = (app.tb.id == newTransmission.id);
		if (!same) {
			newTransmission.id = app.tb.id;
			newTransmission.authorName = app.tb.authorName;
			newTransmission.desc = app.tb.desc;
			newTransmission.name = app.tb.name;
			newTransmission.pic = app.tb.pic;
			newTransmission.score = app.tb.score;
			newTransmission.type = app.tb.type;
			newTransmission.section = app.tb.section;
		}
		return same;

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
		if(receiver!=null){
			localBroadcastManager.unregisterReceiver(receiver);
		}
		receiver=null;
	}

	@Override
	public void onClick(View v) {
		if (TextUtils.isEmpty(app.token)) {
			Intent login = new Intent(activity, LoginActivity.class);
			login.putExtra("type", 1);
			activity.startActivity(login);
		} else {
			// DownService downloads app.tb with app.rows, the book listed here.
			Intent down = new Intent(activity, DownService.class);
			// From state 3 the intent carries no type and the state stays 3.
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

	private void updateDownloadIcon() {
		if (downState == 1) {
			downloadIcon.setImageResource(R.drawable.ic_downloaded);
		} else if (downState == 0) {
			downloadIcon.setImageResource(R.drawable.ic_download);
		}
	}

	/**
	 * Playback goes straight to SoundServer as command type 9 with the row id; no screen opens and
	 * no transmission is synced.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BookArticleRow articleRow = (BookArticleRow) parent
				.getItemAtPosition(position);
		Intent sound = new Intent(activity, SoundServer.class);
		sound.putExtra("type", 9);
		sound.putExtra("row_id", articleRow.id);
		activity.startService(sound);
	}

	private LocalBroadcastManager localBroadcastManager;
	private Recevie receiver;

	/**
	 * Marks app.articId under the same conditions as setupList, then redraws the list; without an
	 * adapter it does nothing.
	 */
	class Recevie extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(" ALL_DURATION")) {
				if (adapter != null
						&& app.articId != 0
						&& SoundServer.sourceType == 1) {
					adapter.setId(app.articId);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
