/*
 * Runs the player screen for the current book. It sends numbered commands to SoundServer,
 * DownService and TimeService as service intents, and it redraws itself from their broadcasts.
 * MusicReceiver listens on the local broadcast manager for duration, buffer, progress, stop and
 * play-state updates. TimeReceiver listens on the global context for sleep-timer updates. The book
 * and article come from shared `application` fields such as `tb`, `articId`, `mark`, `play_State`
 * and `token`, and both receivers write back to them. One of two chapter-list fragments, online or
 * offline, fills the frame, and the tab text views switch between them.
 */
package com.ralnolio.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.http.HttpHandler;
import com.ralnolio.customView.LineTimeView;
import com.ralnolio.fragment.OffSectionsFragment;
import com.ralnolio.fragment.SectionsFragment;
import com.ralnolio.netmanager.DownService;
import com.ralnolio.server.TimeService;
import com.ralnolio.sound.SoundServer;
import com.ralnolio.utils.CacheManager;
import com.ralnolio.utils.RequestUtils;
import com.ralnolio.utils.StringUtils;
import com.ralnolio.utils.TimeUtils;
import com.ralnolio.utils.ToastUtils;
import com.ralnolio.utils.VolleyUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * Every clickable view registers this activity as its listener, so each button press goes through
 * the single switch in onClick.
 */
public class PlayControlActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivPlay;
	private ImageButton ivPrevious;
	private ImageView ivNext;
	private TextView sections;
	private TextView downSections;
	private SeekBar seekBar;
	private TextView tvCurTime;
	private TextView tvTotalTime;
	private MusicReceiver musicReceiver;
	/**
	 * Total length from the latest " ALL_DURATION" broadcast. It stays 0 until the first one
	 * arrives, and the progress branch checks for that before dividing.
	 */
	private int duration;
	/**
	 * Latest position from "DRUATION_PROGRESS ". The bookmark request sends it divided by 1000.
	 */
	private int curDuration;
	private ProgressBar progressBar;
	private ImageView ivShare;
	private ImageView ivComment;
	private ImageView ivSettime;
	private ImageView ivbookMark;
	private ImageView ivDown;
	private LinearLayout headLayout;
	/**
	 * A bookId of 0 means no book is loaded. receiveData then disables the play, previous and next
	 * buttons, and the share click does nothing.
	 */
	private int bookId = 0;
	/**
	 * Read from the "look_type" extra. It decides which chapter fragment is shown first and which
	 * tab label is highlighted.
	 */
	private int look_type = TYPE_NET;
	public static final int TYPE_NET = 1;
	public static final int TYPE_OFFLINE = 2;
	/**
	 * Copied from application.tb.type. It picks which share text is used and is sent with the
	 * comment and bookmark requests.
	 */
	private int type;
	private String bookName;
	/**
	 * Set by each " ALL_DURATION" broadcast. While it is still 0, setBundle falls back to
	 * application.articId.
	 */
	private int articId;
	private SectionsFragment item;
	private OffSectionsFragment offSection;
	private TimeReceiver timeReceiver;
	private PopupWindow setTimeWindow;
	public static final String TAG = "PlayControlActivity";
	private TextView tvSetTime;
	private LocalBroadcastManager localManager;
	private FragmentManager fm;
	private String artic_name;
	private HttpHandler<String> markHandler;
	private HttpHandler<String> recordHandler;
	private VolleyUtils volley;
	private String url = "http://www.storyapp.example/";
	private LinkedHashMap<String, Object> map;
	/**
	 * Holds the "isSame" extra, true unless the intent says otherwise, and is passed to the first
	 * fragment's arguments.
	 */
	boolean flag = true;
	/**
	 * These two codes are compared with the "updataStatus" broadcast's status and, in
	 * changeStatus, with application.play_State.
	 */
	public static final int START_PLAY = 1;
	public static final int PAUSE_PLAY = 2;

	/**
	 * Music actions go to the local manager and timer actions to the global context. onDestroy
	 * must unregister each receiver from the same one it was registered with. localManager has to
	 * be assigned before this runs.
	 */
	private void registerBroad() {
		musicReceiver = new MusicReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(" ALL_DURATION");
		filter.addAction("BUFF_UPDATE ");
		filter.addAction("DRUATION_PROGRESS ");
		filter.addAction("stopmusic");
		filter.addAction("updataStatus");
		localManager.registerReceiver(musicReceiver, filter);
		// register CAST_TAG
		timeReceiver = new TimeReceiver();
		IntentFilter myfilter = new IntentFilter();
		myfilter.addAction("CAST_TAG");
		myfilter.addAction("CAST_TIME");
		registerReceiver(timeReceiver, myfilter);
	}

	private void receiveData() {
		Intent intent = getIntent();
		if (intent != null) {
			look_type = intent.getIntExtra("look_type", TYPE_NET);
			Bundle bundle = intent.getExtras();
			// The "isSame" extra is only acted on when the intent also carries extras.
			if (bundle != null && intent.hasExtra("isSame")) {
				flag = bundle.getBoolean("isSame");
				// A different book sends SoundServer type 5 and clears the shared article id and
				// name. A section count of 1 disables both skip buttons. A missing bookmark, or
				// one at article index 1 or lower, disables only previous.
				if (!flag) {
					Intent itent = new Intent(this, SoundServer.class);
					itent.putExtra("type", 5);
					startService(itent);
					application.articId = 0;
					application.artic_name = null;

					if (application.tb.section == 1) {
						ivPrevious.setEnabled(false);
						ivNext.setEnabled(false);

					} else if (application.mark == null
							|| application.mark.article_index <= 1) {
						ivPrevious.setEnabled(false);
					}
				} else {

					// The same book sends type 8 instead, and the skip buttons are left as they
					// are.
					Intent itent = new Intent(this, SoundServer.class);
					itent.putExtra("type", 8);
					startService(itent);
				}

				bookId = application.tb.id;
				type = application.tb.type;
				bookName = application.tb.name;
				// The early return skips the bookId == 0 check below, so that check applies only
				// to the path without the extra.
				return;
			}
		}
		// With no "isSame" extra, a play_State of 1 or 2 also sends type 8. Any other state gets
		// the same skip-button rules as a new book.
		if (application.play_State == 1 || application.play_State == 2) {

			Intent itent = new Intent(this, SoundServer.class);
			itent.putExtra("type", 8);
			startService(itent);
		} else {
			if (application.tb.section == 1) {
				ivPrevious.setEnabled(false);
				ivNext.setEnabled(false);

			} else if (application.mark == null
					|| application.mark.article_index <= 1) {
				ivPrevious.setEnabled(false);
			}
		}

		bookId = application.tb.id;

		type = application.tb.type;
		bookName = application.tb.name;
		// With no book loaded, all three playback buttons are disabled.
		if (bookId == 0) {
			ivPlay.setEnabled(false);
			ivNext.setEnabled(false);
			ivPrevious.setEnabled(false);
		}
	}

	@Override
	protected void findUI() {

	}

	@Override
	protected void setUI() {

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// look_type is saved under the same key as the intent extra.
		outState.putBoolean("state", true);
		outState.putInt("look_type", look_type);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		localManager = LocalBroadcastManager.getInstance(getApplicationContext());
		registerBroad();
		volley = VolleyUtils.getVolleyUtils();
		setContentView(R.layout.play_controal_layout);
		// Both fragments are created up front. onClick can then swap them, and MusicReceiver can
		// notify whichever one matches the source type.
		item = new SectionsFragment();
		offSection = new OffSectionsFragment();
		head_text = (TextView) findViewById(R.id.title_Id);
		head_left = (ImageButton) findViewById(R.id.title_personButtonId);
		head_left.setOnClickListener(this);
		headLayout = (LinearLayout) findViewById(R.id.linear_titleId);

		if (!TextUtils.isEmpty(application.artic_name))
			head_text.append("-" + application.artic_name);
		head_Music = (ImageButton) findViewById(R.id.title_musicButtonId);
		head_Music.setImageResource(R.drawable.detail_selector);
		head_Music.setOnClickListener(this);
		ivPlay = (ImageView) findViewById(R.id.play_controal_play);
		ivPlay.setOnClickListener(this);
		ivPrevious = (ImageButton) findViewById(R.id.play_controal_previous);
		ivPrevious.setOnClickListener(this);
		ivNext = (ImageView) findViewById(R.id.play_controal_next);
		ivNext.setOnClickListener(this);
		sections = (TextView) findViewById(R.id.play_controal_sections);
		sections.setOnClickListener(this);
		downSections = (TextView) findViewById(R.id.play_controal_downSection);
		downSections.setOnClickListener(this);
		seekBar = (SeekBar) findViewById(R.id.play_controal_SeekBar);
		head_text.setText(application.tb.name);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only touches by the user seek. The setProgress calls from MusicReceiver report
				// fromUser as false, so they don't send a seek back to the service. Example: with
				// a duration of 200000 and progress 25, the time is 200000*25/100 = 50000, sent as
				// type 4.
				if (fromUser) {
					int time = duration * progress / 100;
					tvCurTime.setText(TimeUtils.ShowTime(time));
					Intent intent = new Intent(getApplicationContext(),
							SoundServer.class);
					intent.putExtra("time", time);
					intent.putExtra("type", 4);
					startService(intent);
				}
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.play_controal_progressBar);

		// receiveData must run after ivPlay, ivPrevious and ivNext are found, because it disables
		// them. It must also run before the fragment transaction, which reads the look_type and
		// flag values it sets.
		receiveData();
		tvCurTime = (TextView) findViewById(R.id.play_controal_curTime);
		tvTotalTime = (TextView) findViewById(R.id.play_controal_durTime);
		ivShare = (ImageView) findViewById(R.id.play_controal_share);
		ivShare.setOnClickListener(this);
		ivComment = (ImageView) findViewById(R.id.play_controal_comment);
		ivComment.setOnClickListener(this);
		ivDown = (ImageView) findViewById(R.id.play_controal_downIco);
		ivDown.setOnClickListener(this);
		ivSettime = (ImageView) findViewById(R.id.play_controal_setTime);
		ivSettime.setOnClickListener(this);
		ivbookMark = (ImageView) findViewById(R.id.play_controal_bookMark);
		ivbookMark.setOnClickListener(this);
		tvSetTime = (TextView) findViewById(R.id.play_controal_setTimetext);
		tvSetTime.setOnClickListener(this);
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// Offline mode shows offSection with its tab in green. Otherwise the network list is
		// shown. Both get isSetData true on this first load.
		if (look_type == TYPE_OFFLINE) {
			offSection.setArguments(setBundle(flag, true));
			downSections.setTextColor(Color.rgb(139, 184, 116));
			ft.replace(R.id.frameLayout_Id, offSection);
		} else {
			sections.setTextColor(Color.rgb(139, 184, 116));
			item.setArguments(setBundle(flag, true));
			ft.replace(R.id.frameLayout_Id, item);
		}

		ft.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		headLayout.setVisibility(View.VISIBLE);
		head_Music.setVisibility(View.VISIBLE);
		head_Music.setImageResource(R.drawable.detail_selector);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Builds the listen-count request. LinkedHashMap keeps the parameters in the order they were
	 * put, for StringUtils.geturl.
	 */
	private String getAddCount(int id, int articId, int type,
			String token) {
		map = new LinkedHashMap<String, Object>();
		map.put("act", "common_detail");
		map.put("oprate", "add_common_listen");
		map.put("id", id);
		map.put("article_id", articId);
		map.put("type", type);
		map.put("token", token);
		return StringUtils.geturl(map);
	}

	/**
	 * Book type 1 is sent as 1 and every other type as 5. The callbacks are empty, so the reply is
	 * ignored. The handler is kept only so onDestroy can cancel it.
	 */
	private void addRecord() {
		int typ;
		if (application.tb.type == 1) {
			typ = 1;
		} else {
			typ = 5;
		}
		recordHandler = request.RequestMsg(getAddCount(bookId,
				application.articId, typ, application.token), new RequestUtils.CallMessage() {

			@Override
			public void onstart() {

			}

			@Override
			public void onSuceess(int code, String token) {

			}

			@Override
			public void onError(int code, String msg) {

			}
		});

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		Intent intent;

		// A transaction is started on every click, but only the two tab cases commit it.
		FragmentTransaction ft = fm.beginTransaction();
		switch (id) {
		case R.id.title_personButtonId:
			finish();
			overridePendingTransition(R.anim.activity_in_anim,
					R.anim.push_out_down);
			break;

		case R.id.title_musicButtonId:
			application.finishDetailActivity();
			Intent detailActivity = new Intent(this, DetailActivity.class);
			detailActivity.putExtra("type", application.tb.type);
			detailActivity.putExtra("id", application.tb.id);
			detailActivity.putExtra("bookName", application.tb.name);
			startActivity(detailActivity);
			finish();
			overridePendingTransition(R.anim.activity_in_anim,
					R.anim.push_out_down);
			break;

		// Previous and next swap the play button for the spinner. An "updataStatus" broadcast
		// swaps them back.
		case R.id.play_controal_previous:
			intent = new Intent(getApplicationContext(), SoundServer.class);
			intent.putExtra("type", 2);
			ivPlay.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			startService(intent);

			break;

		case R.id.play_controal_play:
			intent = new Intent(getApplicationContext(), SoundServer.class);
			intent.putExtra("type", 1);
			// Play shows the spinner only when play_State is 6 or 3. In other states it just sends
			// type 1.
			if (application.play_State == 6 || application.play_State == 3) {
				ivPlay.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);

			}
			startService(intent);

			break;
		case R.id.play_controal_next:

			Intent intentNext = new Intent(getApplicationContext(),
					SoundServer.class);
			intentNext.putExtra("type", 3);
			ivPlay.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			startService(intentNext);
			break;

		case R.id.play_controal_share:
			// With no book (id 0) there is nothing to share, nor a cover to name.
			if (bookId == 0)
				break;
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			oks.setNotification(R.drawable.small_head,
					getString(R.string.app_name));
			oks.setTitle(getString(R.string.share));
			oks.setTitleUrl(url);
			if (type == 1) {
				oks.setText("我在@声阅网发现了一本很好听的有声书《" + bookName
						+ "》快和小伙伴一起来收听吧！http://app.storyapp.example");
			} else {
				oks.setText("我在@声阅网发现了一本很好听的电台《" + bookName
						+ "》快和小伙伴一起来收听吧！http://app.storyapp.example");
			}

			// The cover's cache file name comes from the cover URL through the cache name
			// generator. An existing file is renamed with ".jpg", and that path is handed to the
			// share dialog even if no file existed.
			String imagePath = application.tb.pic;
			File file = new File(
					CacheManager.getManager().getIndividualCacheDirectory(),
					CacheManager.getDefaultFileNameGenerator().generate(
							imagePath));
			if (file.exists()) {
				file.renameTo(new File(file.getAbsolutePath() + ".jpg"));
			}
			oks.setImagePath(file.getAbsolutePath() + ".jpg");
			oks.setUrl(url);
			oks.setComment("分享");
			oks.setSite(getString(R.string.app_name));
			oks.setSiteUrl(url);
			oks.show(this);
			// The header is hidden while the share dialog is up. onStart makes it visible again.
			headLayout.setVisibility(View.GONE);
			head_Music.setVisibility(View.GONE);
			break;

		case R.id.play_controal_comment:
			// With no token, the user is sent to login with type 1. Return instead of break leaves
			// the open transaction uncommitted, just as break would.
			if (isLog()) {
				log(1);
				return;
			}
			Intent itent = new Intent(this, PublishCommentActivity.class);
			itent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			itent.putExtra("type", type);
			itent.putExtra("id", bookId);
			startActivity(itent);
			break;

		case R.id.play_controal_downIco:
			// Asks DownService (type 1) to download the article that is currently set.
			intent = new Intent(this, DownService.class);
			intent.putExtra("type", 1);
			intent.putExtra("articId", application.articId);
			startService(intent);
			break;

		case R.id.play_controal_setTime:
		case R.id.play_controal_setTimetext:
			// The timer popup is built on first use and the same window is reused after that.
			if (setTimeWindow == null) {
				SetTimePopWin();
			}
			setTimeWindow.showAtLocation(
					(View) findViewById(R.id.play_controal_parent), Gravity.CENTER, 0,
					0);
			break;
		case R.id.play_controal_bookMark:
			if (isLog()) {
				log(1);
				return;
			}
			// The position is sent in whole units of 1000, e.g. a curDuration of 95500 gives 95.
			// Bookmarks and comments both require a token first.
			String url = "https://api.storyapp.example/api.php?act=common_detail"
					+ "&agent=v2&"
					+ "oprate=add_common_marks"
					+ "&id="
					+ bookId
					+ "&article_id="
					+ application.articId
					+ "&type="
					+ type
					+ "&jp_current_time=" + curDuration / 1000 + "&token=" +application.token;
			markHandler = request.RequestMsg(url, new RequestUtils.CallMessage() {

				@Override
				public void onstart() {

				}

				@Override
				public void onSuceess(int code, String token) {
					ToastUtils.showToast(getApplicationContext(), token);
				}

				@Override
				public void onError(int code, String msg) {
					// Only codes 0 and -20 show a message. Any other error code is silent.
					if (code == 0)
						ToastUtils.showToast(getApplicationContext(),
								getResources().getString(R.string.error_NetErr));
					else if (code == -20) {
						ToastUtils.showToast(getApplicationContext(), "当前身份验证已过期,请重新登陆");
					}
				}
			});
			break;

		case R.id.play_controal_sections:
			// The tab is only replaced when its fragment is not already visible. Unlike the first
			// load, switching tabs passes isSame true and isSetData false.
			if (!item.isVisible()) {
				downSections.setTextColor(Color.rgb(153, 153, 153));
				sections.setTextColor(Color.rgb(139, 184, 116));
				item.setArguments(setBundle(true, false));
				ft.replace(R.id.frameLayout_Id, item);
				ft.commit();
			}

			break;
		case R.id.play_controal_downSection:
			if (!offSection.isVisible()) {
				sections.setTextColor(Color.rgb(153, 153, 153));
				downSections.setTextColor(Color.rgb(139, 184, 116));
				offSection.setArguments(setBundle(true, false));
				ft.replace(R.id.frameLayout_Id, offSection);
				ft.commit();

			}
			break;

		}
	}

	private Bundle setBundle(boolean flag, boolean flag2) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isSame", flag);
		// An articId of 0 means no " ALL_DURATION" broadcast has arrived yet, so the shared
		// application.articId is used instead.
		bundle.putInt("articId", articId == 0 ? application.articId : articId);
		bundle.putBoolean("isSetData", flag2);
		return bundle;
	}

	private void SetTimePopWin() {
		View view = LayoutInflater.from(this).inflate(R.layout.settime_layout,
				null);
		// A click on the popup's root view closes it without setting a timer.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setTimeWindow.dismiss();
			}
		});
		Button button = (Button) view.findViewById(R.id.settime_submit);
		final LineTimeView timeView = (LineTimeView) view
				.findViewById(R.id.timmer);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getApplicationContext(),
						TimeService.class);
				// The submit button sends TimeService type 101 with the time read from the
				// LineTimeView, then closes the popup.
				mIntent.putExtra("type", 101);
				mIntent.putExtra("time", timeView.getTime());
				startService(mIntent);
				setTimeWindow.dismiss();
			}
		});
		// The popup fills the parent and is focusable, so touches don't reach the player
		// underneath while it is open.
		setTimeWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true); // 设置窗口显示的大小
		setTimeWindow.setFocusable(true);// 获得焦点
		setTimeWindow.setOutsideTouchable(false);
		setTimeWindow.setTouchable(true);
	}

	/*
	 * 是否为未登陆状态
	 */
	private boolean isLog() {
		// A null or empty token counts as logged out. Both the comment and bookmark buttons check
		// this.
		return TextUtils.isEmpty(application.token);
	}

	/*
	 * 去登录
	 */
	private void log(int type) {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Back closes the screen with the same exit animation as the title's left button. Every
		// other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_in_anim,
					R.anim.push_out_down);
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	// 广播接受者
	class MusicReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action is handled and then returns. The extra that carries the value has the
			// same key as its action string, trailing or leading space included.
			String action = intent.getAction();
			if (action.equals("BUFF_UPDATE ")) {
				int precent = intent.getIntExtra("BUFF_UPDATE ", 0);
				seekBar.setSecondaryProgress(precent);
				return;
			}
			if (action.equals(" ALL_DURATION")) {
				// A new track announcement resets the total time and article id. It records one
				// listen through addRecord, tells the matching fragment which article is playing,
				// and rebuilds the title as bookName plus "-" and the article name.
				duration = intent.getIntExtra(" ALL_DURATION", 0);
				seekBar.setMax(100);
				tvTotalTime.setText(TimeUtils.ShowTime(duration));
				artic_name = intent.getStringExtra("articName");
				articId = intent.getIntExtra("articId", 0);
				application.articId = articId;
				addRecord();

				// sourceType 1 goes to the network list and 2 to the offline list. Any other value
				// notifies neither.
				if (SoundServer.sourceType == 1)
					item.notificationStatus(articId);
				else if (SoundServer.sourceType == 2)
					offSection.notificationStatus(articId);
				application.artic_name = artic_name;
				head_text.setText(bookName);
				if (!TextUtils.isEmpty(application.artic_name))
					head_text.append("-" + application.artic_name);

				// st 1 enables only next, 2 only previous, 3 neither, and any other value both.
				int st = intent.getIntExtra("st", 0);
				if (ivPrevious != null && ivNext != null)
					if (st == 1) {

						ivNext.setEnabled(true);
						ivPrevious.setEnabled(false);
					} else if (st == 2) {

						ivPrevious.setEnabled(true);
						ivNext.setEnabled(false);
					} else if (st == 3) {
						ivPrevious.setEnabled(false);
						ivNext.setEnabled(false);
					} else {
						ivPrevious.setEnabled(true);
						ivNext.setEnabled(true);
					}
				return;
			}
			if (action.equals("DRUATION_PROGRESS ")) {
				curDuration = intent.getIntExtra("DRUATION_PROGRESS ", 0);
				tvCurTime.setText(TimeUtils.ShowTime(curDuration));
				if (duration != 0) {
					// The progress is integer percent, e.g. 30000*100/120000 = 25. The seek bar
					// max was set to 100 to match.
					double index = curDuration * 100 / duration;
					seekBar.setProgress((int) index);
				}
				return;
			}
			if (action.equals("stopmusic")) {
				// Only stop type 1 clears the clock to "--:--". In every case the play icon is
				// redrawn from application.play_State.
				int type = intent.getIntExtra("type", 0);
				if (type == 1)
					tvCurTime.setText("--:--");
				changeStatus(application.play_State);
				return;
			}
			if (action.equals("updataStatus")) {
				int status = intent.getIntExtra("status", 0);
				// Any status update ends the loading spinner. Statuses other than START_PLAY and
				// PAUSE_PLAY keep the current icon.
				ivPlay.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				if (status == START_PLAY) {
					ivPlay.setImageResource(R.drawable.pause);
				} else if (status == PAUSE_PLAY) {
					ivPlay.setImageResource(R.drawable.player);
				}

			}
		}
	}

	/*
	 * 播放暂停状态更新
	 */
	private void changeStatus(int flag) {
		// Only START_PLAY shows the pause icon. Every other state, stopped included, shows the
		// play icon.
		if (flag == START_PLAY) {
			ivPlay.setImageResource(R.drawable.pause);
		} else {
			ivPlay.setImageResource(R.drawable.player);
		}
	}

	public void setProegress() {
		// Shows the spinner in place of the play button, the same swap the skip buttons make. A
		// later "updataStatus" broadcast brings the play button back.
		progressBar.setVisibility(View.VISIBLE);
		ivPlay.setVisibility(View.GONE);
	}

	// 定时广播接受者
	class TimeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A true flag shows the countdown text and hides the timer icon. False reverses this.
			if (action.equals("CAST_TAG")) {
				boolean flag = intent.getBooleanExtra("flag", false);
				if (flag) {
					tvSetTime.setVisibility(View.VISIBLE);
					ivSettime.setVisibility(View.GONE);
				} else {
					tvSetTime.setVisibility(View.GONE);
					ivSettime.setVisibility(View.VISIBLE);
				}
			}
			if (action.equals("CAST_TIME")) {
				// A tick updates the countdown only if the text is already showing. Otherwise it
				// just reveals the text and waits for the next tick to fill it in.
				if (tvSetTime.getVisibility() == View.VISIBLE)
					tvSetTime.setText(TimeUtils.ShowTime2(intent.getIntExtra(
							"thisTime", 0)));
				else {
					tvSetTime.setVisibility(View.VISIBLE);
					ivSettime.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each receiver is removed from the manager it was registered with. The pending bookmark
		// and listen-count requests are cancelled, and so are Volley requests tagged with TAG, so
		// none of their callbacks reach this destroyed screen.
		if (musicReceiver != null)
			localManager.unregisterReceiver(musicReceiver);
		if (timeReceiver != null)
			unregisterReceiver(timeReceiver);
		if (markHandler != null)
			markHandler.cancel();
		if (recordHandler != null)
			recordHandler.cancel();
		volley.getQueue().cancelAll(TAG);
	}
}
