/*
 * Drives a player screen for the book in application.tb, sending numbered commands to SoundServer
 * through startService and following playback through local broadcasts handled by
 * PlayStateReceiver. State is shared through application: tb holds the book, rows its articles and
 * articId the playing one, which playingArticle looks up in rows. onCreate finds views, reads the
 * intent and that state, wires the buttons and a two-page ViewPager, registers the receiver and
 * starts the cover load. Network replies and handler messages go to separate classes given this
 * activity; onDestroy unregisters the receiver and cancels a pending article request.
 */
package com.ralnolio.app;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.bean.TransmissionBean;
import com.ralnolio.encode.JNIBlur;
import com.ralnolio.fragment.PC_Fragment;
import com.ralnolio.fragment.PT_Fragment;
import com.ralnolio.netmanager.DownService;
import com.ralnolio.sound.SoundServer;
import com.ralnolio.utils.CacheManager;
import com.ralnolio.utils.StringUtils;
import com.ralnolio.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class NewPlayControalActivity extends BaseActivity {

	private LocalBroadcastManager broadcastManager;
	private PlayStateReceiver playReceiver;

	private ViewPager viewPager;

	ProgressBar loadingProgress;
	/**
	 * Filled in setUI: the fragment given pic sits at index 0 and the one given text at index 1,
	 * which sets the page order.
	 */
	ArrayList<Fragment> fragments;

	int bookId;
	LinearLayout controlPanel;

	ImageView playPauseButton;
	int articleId;

	int duration;

	ImageView blurBackground;

	TextView durationText;
	SeekBar seekBar;
	TextView currentTimeText;

	private int bookType;
	private String bookName;
	private ImageView chapterListButton;
	ImageView nextButton;
	ImageView prevButton;

	private ImageView downloadButton;
	int playIndex;
	/**
	 * Defaults to 1 when the intent has no look_type; compared with SoundServer.sourceType and
	 * with 1 in initFromIntent.
	 */
	private int lookType = 1;
	/**
	 * Stays true unless the extras carry isSame set to false.
	 */
	boolean sameBook = true;

	CacheManager storageUtil;

	/**
	 * Set only by loadArticles, and only for book types 1 and 2; onDestroy cancels it if set.
	 */
	private HttpHandler<String> dataRequest;

	/**
	 * Created at field initialisation, so initFromIntent can post message 1 to it during onCreate.
	 */
	Handler handler = new PlayControlHandler(this);

	/**
	 * From the r_id extra; 0 means none, and any other value is sent to SoundServer with command
	 * 9.
	 */
	int rowId = 0;

	private String buildListenRequest(int bookId, int articleId, int bookType,
			String token) {

		// A LinkedHashMap keeps insertion order, so StringUtils receives act, oprate, id,
		// article_id, type and token in that order; for book 12, article 34 and type 1 the map
		// holds id=12, article_id=34, type=1 in that sequence.
		LinkedHashMap<String, Object> listenRequest = new LinkedHashMap<String, Object>();
		listenRequest.put("act", "common_detail");
		listenRequest.put("oprate", "add_common_listen");
		listenRequest.put("id", bookId);
		listenRequest.put("article_id", articleId);
		listenRequest.put("type", bookType);
		listenRequest.put("token", token);

		return StringUtils.geturl(listenRequest);
	}

	void setPlayIcon(int status) {

		// Only status 1 picks play_player_play_btn; every other value, including 0 and negatives,
		// picks the selector.
		if (status == 1) {
			playPauseButton.setImageResource(R.drawable.play_player_play_btn);
		} else {
			playPauseButton.setImageResource(R.drawable.player_play_btn_selector);
		}

	}

	/**
	 * Reads book id, type and name from application.tb, not from the extras, so tb
	 * must be set before this screen opens. It must run after findUI because it disables
	 * buttons. Without "isSame", the article list is loaded only for an empty list, a non-zero
	 * book and lookType of 1 or less, and then command 8 is sent.
	 */
	private void initFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			lookType = intent.getIntExtra("look_type", 1);
			rowId = intent.getIntExtra("r_id", 0);
			Bundle bundle = intent.getExtras();
			bookId = application.tb.id;
			bookType = application.tb.type;
			bookName = application.tb.name;
			if (bundle != null && bundle.containsKey("isSame")) {
				sameBook = bundle.getBoolean("isSame");
				if (!sameBook) {
					Intent intentx = new Intent(this, SoundServer.class);
					intentx.putExtra("type", 5);
					startService(intentx);
					// With articId 0 and rows cleared, playingArticle returns null and the
					// download button refuses with a toast until a new article is set.
					application.articId = 0;
					application.rows.clear();
					if (application.tb.section == 1) {
						prevButton.setEnabled(false);
						nextButton.setEnabled(false);
					}

					if (lookType == 1) {
						if (application.rows != null
								&& !application.rows.isEmpty()) {
							handler.sendEmptyMessage(1);
						} else {
							loadArticles();
						}
					} else {
						// For any lookType other than 1, command -1 switches the source type to 2
						// before command 9 selects rowId; they are started in that order.
						Intent intent1 = new Intent(getApplicationContext(),
								SoundServer.class);
						intent1.putExtra("type", -1);
						intent1.putExtra("sourceType", 2);
						startService(intent1);

						Intent intent5 = new Intent(getApplicationContext(),
								SoundServer.class);
						intent5.putExtra("type", 9);
						intent5.putExtra("row_id", rowId);
						startService(intent5);
					}

				} else {

					// Command -1 is sent only when the requested source differs from
					// SoundServer.sourceType, so reopening with the same source skips it.
					if (lookType != SoundServer.sourceType) {
						Intent intent2 = new Intent(getApplicationContext(),
								SoundServer.class);
						intent2.putExtra("type", -1);
						intent2.putExtra("sourceType", lookType);
						startService(intent2);
					}

					Log.i("info", "id: " + rowId);

					if (rowId != 0) {
						Intent intentxx = new Intent(getApplicationContext(),
								SoundServer.class);
						intentxx.putExtra("type", 9);
						intentxx.putExtra("row_id", rowId);
						startService(intentxx);
					}

				}
			} else {
				if (application.rows != null && application.rows.isEmpty()
						&& bookId != 0 && lookType <= 1) {
					loadArticles();
				}

				Intent intentx = new Intent(this, SoundServer.class);
				intentx.putExtra("type", 8);
				startService(intentx);
			}

			// With no playing row the prev button is left as it is; an article_index of 1 or less,
			// such as the first article, disables it.
			if (playingArticle() != null && playingArticle().article_index <= 1) {
				prevButton.setEnabled(false);
			}

			// Runs after every branch above, so bookId 0 disables play, next and prev whatever
			// those branches did.
			if (bookId == 0) {
				playPauseButton.setEnabled(false);
				nextButton.setEnabled(false);
				prevButton.setEnabled(false);
			}
		}
	}

	/**
	 * The action strings here must match the sender's broadcasts character for character, spaces
	 * included, or that update never reaches PlayStateReceiver.
	 */
	private void registerReceiver() {
		playReceiver = new PlayStateReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(" ALL_DURATION");
		intentFilter.addAction("BUFF_UPDATE ");
		intentFilter.addAction("DRUATION_PROGRESS ");
		intentFilter.addAction("stopmusic");
		intentFilter.addAction("updataStatus");
		broadcastManager.registerReceiver(playReceiver, intentFilter);

	}

	private void loadArticles() {
		String url = null;
		Log.i("info", "type " + bookType);
		// Types other than 1 and 2 leave url null, so no request is made and dataRequest keeps its
		// earlier value; size is tb.section in both URLs.
		if (bookType == 1) {
			url = "http://api.storyhost.example/api.php?act=book_detail&agent=v2&oprate=get_book_detail_article&id="
					+ bookId + "&size=" + application.tb.section;

		} else if (bookType == 2) {
			url = "http://api.storyhost.example/api.php?act=radio_detail&agent=v2&oprate=get_radio_detail_article&id="
					+ bookId + "&size=" + application.tb.section;
		}

		if (null != url) {
			// The data array of the reply is parsed into BookArticleRow items through the
			// TypeToken and passed to ArticleListCallback.
			dataRequest = request.RequestJsonArr(url, "data",
					new TypeToken<ArrayList<BookArticleRow>>() {
					}, new ArticleListCallback(this));
		}

	}

	final void reportListen() {

		// radio and other sources are reported as type 5
		int type = 5;
		// This reads application.tb.type, not the bookType field.
		if (application.tb.type == 1) {
			type = 1;
		}

		// bookId and articleId are read at call time, so this reports whatever those fields hold
		// when it runs.
		request.RequestMsg(buildListenRequest(bookId, articleId, type,
				application.token), new ListenReportCallback(this));

	}

	/**
	 * Blurs through JNIBlur on a w*h array of ARGB ints, read and written with stride w; a 100x50
	 * bitmap needs 5000 ints. With canReuseInBitmap true the input is changed in place and must be
	 * mutable, since setPixels throws on an immutable bitmap; otherwise a mutable copy is used. A
	 * radius below 1 returns null.
	 */
	public Bitmap blurBitmap(Bitmap bitmap, int radius, boolean canReuseInBitmap) {

		Bitmap ret;

		if (canReuseInBitmap) {
			ret = bitmap;
		} else {
			ret = bitmap.copy(bitmap.getConfig(), true);
		}

		if (radius < 1) {
			return (null);
		}

		int w = ret.getWidth();
		int h = ret.getHeight();

		int[] pix = new int[w * h];

		ret.getPixels(pix, 0, w, 0, 0, w, h);

		JNIBlur.blurIntArray(pix, w, h, radius);

		ret.setPixels(pix, 0, w, 0, 0, w, h);

		return (ret);
	}

	// Copies the current book into the given bean when their ids differ
	public boolean copyBeanIfChanged(TransmissionBean b) {
		// Only the listed fields are copied.
		boolean isSame = application.tb.id == b.id;
		// Returns true when the ids match and b is untouched; false after b has been overwritten
		// from application.tb.
		if (!isSame) {
			TransmissionBean old = application.tb;
			b.id = old.id;
			b.authorName = old.authorName;
			b.desc = old.desc;
			b.name = old.name;
			b.pic = old.pic;
			b.score = old.score;
			b.type = old.type;
			b.section = old.section;

		}

		return isSame;

	}

	protected void findUI() {
		blurBackground = (ImageView) findViewById(R.id.blurBackground_player);

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		currentTimeText = (TextView) findViewById(R.id.currentTimeText);
		durationText = (TextView) findViewById(R.id.durationText);

		downloadButton = (ImageView) findViewById(R.id.downloadButton);
		prevButton = (ImageView) findViewById(R.id.prevButton);
		playPauseButton = (ImageView) findViewById(R.id.playPauseButton);
		nextButton = (ImageView) findViewById(R.id.nextButton);
		chapterListButton = (ImageView) findViewById(R.id.chapterList);

		controlPanel = (LinearLayout) findViewById(R.id.controlPanel);

		head_left = (ImageButton) findViewById(R.id.title_personButtonId);
		head_text = (TextView) findViewById(R.id.titleText);

		seekBar = (SeekBar) findViewById(R.id.seekBar);

		loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);

	}

	protected void setUI() {
		downloadButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		playPauseButton.setOnClickListener(this);
		chapterListButton.setOnClickListener(this);
		head_left.setOnClickListener(this);

		fragments = new ArrayList<Fragment>();
		Bundle bundle1 = new Bundle();
		bundle1.putString("pic", application.tb.pic);
		PC_Fragment pc_fragment = new PC_Fragment();
		pc_fragment.setArguments(bundle1);

		fragments.add(pc_fragment);

		bundle1.putString("text", application.tb.desc);
		PT_Fragment pt_fragment = new PT_Fragment();
		pt_fragment.setArguments(bundle1);
		fragments.add(pt_fragment);

		// bookName is set in initFromIntent, so setUI must come after it or the title shows null.
		head_text.setText(bookName);
		viewPager.setAdapter(new PlayPagerAdapter(this, getSupportFragmentManager()));

		seekBar.setOnSeekBarChangeListener(new PlaySeekBarListener(this));

	}

	public void loadCover() {
		// A null or empty pic skips the load; otherwise ImageLoader fetches it asynchronously and
		// hands the result to CoverLoadingListener.
		if (!TextUtils.isEmpty(application.tb.pic)) {
			ImageLoader.getInstance().loadImage(application.tb.pic,
					new CoverLoadingListener(
							this));
		}
	}

	public int getPlayIndex() {
		return this.playIndex;
	}

	// The playing row: the one of application.rows whose id is application.articId, or null.
	BookArticleRow playingArticle() {
		for (BookArticleRow row : application.rows) {
			if (row.id == application.articId) {
				return row;
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first for every view, before this switch handles the player's own
		// buttons.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_personButtonId:
			finish();
			overridePendingTransition(R.anim.hold, R.anim.roll_down);
			break;
		case R.id.downloadButton:

			// articId is 0 right after a book change, as set in initFromIntent, so a download is
			// refused until an article is chosen.
			if (application.articId == 0) {
				ToastUtils.showToast(getApplicationContext(), "正在加载数据请稍后");
				return;
			}

			// DownService downloads from application.tb and application.rows, the book shown here.
			Intent intent = new Intent(this, DownService.class);
			intent.putExtra("type", 1);
			intent.putExtra("articId", application.articId);
			startService(intent);

			break;
		case R.id.prevButton:
			Intent intentPrev = new Intent(getApplicationContext(),
					SoundServer.class);
			intentPrev.putExtra("type", 2);

			// Prev and next always swap the play button for the spinner before sending their
			// command; the play button does so only when play_State is 6 or 3.
			playPauseButton.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.VISIBLE);

			startService(intentPrev);

			break;
		case R.id.playPauseButton:
			Intent intent1 = new Intent(getApplicationContext(),
					SoundServer.class);
			intent1.putExtra("type", 1);

			if (application.play_State == 6
					|| application.play_State == 3) {
				playPauseButton.setVisibility(View.GONE);
				loadingProgress.setVisibility(View.VISIBLE);
			}

			startService(intent1);

			break;

		case R.id.nextButton:
			Intent intentNext = new Intent(getApplicationContext(),
					SoundServer.class);
			intentNext.putExtra("type", 3);
			playPauseButton.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.VISIBLE);
			startService(intentNext);

			break;
		case R.id.chapterList:
			startActivity(new Intent(getApplicationContext(),
					ChapterListActivity.class));
			overridePendingTransition(R.anim.roll_up, R.anim.hold);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_control);

		broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		storageUtil = CacheManager.getManager();

		// findUI must come before initFromIntent, which enables and disables buttons.
		// broadcastManager must be obtained before registerReceiver.
		findUI();

		initFromIntent();

		setUI();

		registerReceiver();

		loadCover();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Unregisters only if registerReceiver ran, and cancels dataRequest only if loadArticles
		// started a request.
		if (playReceiver != null) {
			broadcastManager.unregisterReceiver(playReceiver);
		}

		if (dataRequest != null) {
			dataRequest.cancel();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so finish pairs with the roll_down exit animation, the same as the
		// header back button; other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.hold, R.anim.roll_down);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPause and onResume report to MobclickAgent in pairs, so time spent on this screen can
		// be measured.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
