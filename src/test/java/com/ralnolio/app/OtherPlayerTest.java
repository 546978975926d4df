/*
 * Robolectric tests that drive NewPlayControalActivity and ChapterListActivity against StubServer:
 * play, pause, chapter steps, seeking, downloads, bookmarks, comments, sharing, the sleep timer,
 * the offline chapter list and the native blur. StubServer starts once per class, is reset before
 * each test, and MainActivityTest.newProcess runs after each test. Robolectric only records
 * startService calls, so serve feeds each recorded intent to a ServiceController that it keeps per
 * class, and run polls a condition with a serve before every check. signedInWith must come before
 * playing, because it supplies the token, the user info and the current book that the player reads
 * from the application.
 */
package com.ralnolio.app;

import static com.ralnolio.app.MainActivityTest.api;
import static com.ralnolio.app.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.bean.UserInfo;
import com.ralnolio.broadcast.NetStatusReceiver;
import com.ralnolio.db.DatabaseManager;
import com.ralnolio.db.SQLArticOperation;
import com.ralnolio.sound.SoundServer;
import com.ralnolio.utils.CacheManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The other version's player and its chapter list, through the app's own classes, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OtherPlayerTest {
	/**
	 * The running application, whose public fields (tb, rows, articId, play_State, token,
	 * userInfo) carry the shared player state that the assertions read.
	 */
	private AudioApplication app;
	/**
	 * One controller per service class name, so later starts reach the same live service instance
	 * and keep its state for the rest of the test.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * Every intent handed to a service during the test, in order; its size also supplies the start
	 * id, and one test inspects and clears it.
	 */
	private final List<Intent> served = new ArrayList<>();

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
		// The first test then starts from the same kind of process that later tests get from
		// newProcessNext.
		MainActivityTest.newProcess();
	}

	@Before
	public void setUp() {
		StubServer.reset();
		app = (AudioApplication) RuntimeEnvironment.getApplication();
		// The sticky connectivity broadcast lets receivers registered later, such as the
		// launcher's network watcher, see a network state at once.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		SoundServer.sourceType = 0; // a new process starts with no play source
		// Every media source reports 600000 ms, which is ten minutes, so the duration label reads
		// 00:10:00 and one seek-bar step of 5 out of 100 is 30 seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	@After
	public void newProcessNext() throws Exception {
		// Requests still in flight from this test must finish before the next process is set up.
		MainActivityTest.waitForRequests();
		MainActivityTest.newProcess();
	}

	/** The host's part: every service start the app asked for reaches its service. */
	@SuppressWarnings("unchecked")
	private void serve() throws Exception {
		// getNextStartedService removes each intent it returns, so the loop also serves any starts
		// that earlier services make, and it ends once the queue is empty.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			served.add(i);
			String name = i.getComponent().getClassName();
			ServiceController<? extends Service> s = services.get(name);
			if (s == null) {
				// A controller is built and created only for the first start of a class, and the
				// intent's component class name is loaded by reflection.
				services.put(name, s = Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create());
			}
			// The start id grows by one with each served intent, beginning at 1.
			s.withIntent(i).startCommand(0, served.size());
		}
	}

	/**
	 * Polls done through MainActivityTest.waitFor, serving pending service starts before each
	 * check so that conditions which depend on the service moving on can become true.
	 */
	private void run(Callable<Boolean> done) throws Exception {
		waitFor(() -> {
			serve();
			return done.call();
		});
	}

	/**
	 * The launcher has run (it watches the network), the user has signed in, and a detail page has
	 * made the book the current one.
	 */
	private void signedInWith(int book) throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// MainActivity loads a current book and the network status asynchronously; both must be
		// set before the test overwrites them.
		waitFor(() -> app.tb.name != null && NetStatusReceiver.netStatus != 0);
		main.pause().stop(); // under the screens opened next
		// The empty loop throws away the service starts the launcher made, so the first serve only
		// delivers what the player asks for.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		// The token comes from a real login against StubServer, so later API calls that need it
		// succeed.
		app.token = MainActivityTest.login();
		// Gson maps the server's userinfo object onto UserInfo, whose nikename the chapter list
		// shows as its title.
		app.userInfo = new Gson().fromJson(api("act=user_info&oprate=get_user_info&token=" + app.token)
				.getJSONObject("userinfo").toString(), UserInfo.class);
		// The book's name, picture, section count and description are copied from the server's
		// detail response into app.tb, and type 1 marks it as a book.
		JSONObject b = api("act=book_detail&oprate=get_book_detail&id=" + book).getJSONObject("bookRow");
		app.tb.id = book;
		app.tb.type = 1;
		app.tb.name = b.getString("book_name");
		app.tb.pic = b.getString("book_pic");
		app.tb.section = b.getInt("book_section");
		app.tb.desc = b.getString("book_desc");
	}

	/** The player of another book than the one playing, started and playing its first chapter. */
	private NewPlayControalActivity playing() throws Exception {
		// Passing isSame false makes the player treat the book as new, and look_type 1 selects the
		// online chapter list; run then waits until the service reports playing.
		NewPlayControalActivity p = Robolectric.buildActivity(NewPlayControalActivity.class,
				new Intent(app, NewPlayControalActivity.class).putExtra("isSame", false).putExtra("look_type", 1)).setup().get();
		run(() -> app.play_State == SoundServer.STATE_PLAYING);
		return p;
	}

	/**
	 * Casts without checking, so it must only be given a TextView.
	 */
	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static int icon(View v) {
		// Gives the resource id the ImageView's drawable was inflated from, so icons are compared
		// by resource id.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Book 102 comes from StubServer with eight chapters, and the first of them starts playing.
	 */
	@Test
	public void playerLoadsPlaysPausesStepsSeeksDownloadsAndOpensTheChapterList() throws Exception {
		signedInWith(102);
		NewPlayControalActivity p = playing();
		View play = p.findViewById(R.id.playPauseButton), prev = p.findViewById(R.id.prevButton), next = p.findViewById(R.id.nextButton);
		TextView now = p.findViewById(R.id.currentTimeText);
		run(() -> "00:10:00".equals(text(p.findViewById(R.id.durationText))));
		assertEquals(8, app.rows.size());
		assertEquals(app.rows.get(0).id, app.articId);
		assertEquals(app.tb.name, text(p.findViewById(R.id.titleText)));
		// The first chapter has nothing before it, so only next is enabled.
		assertTrue(!prev.isEnabled() && next.isEnabled());
		// While playing, the button shows play_player_play_btn; once paused it changes to
		// player_play_btn_selector.
		assertEquals(R.drawable.play_player_play_btn, icon(play));
		ImageView behind = p.findViewById(R.id.blurBackground_player); // the cover, blurred natively
		// The blurred cover arrives asynchronously, so the test waits for a drawable instead of
		// reading it at once.
		run(() -> behind.getDrawable() != null);
		// The listening log is reported in the background, so the test polls the API until the
		// first chapter's id appears under book_article.
		run(() -> api("act=user_info&oprate=get_user_listen_log&time=1&token=" + app.token).getJSONArray("bookArr")
				.toString().contains("\"book_article\":" + app.rows.get(0).id));

		play.performClick();
		run(() -> app.play_State == SoundServer.STATE_PAUSE && icon(play) == R.drawable.player_play_btn_selector);
		play.performClick();
		run(() -> app.play_State == SoundServer.STATE_PLAYING && icon(play) == R.drawable.play_player_play_btn);
		next.performClick();
		// After next, the second row is current and previous becomes enabled.
		run(() -> app.articId == app.rows.get(1).id && prev.isEnabled());
		prev.performClick();
		// Going back to the first chapter disables previous again, and the play button stays
		// visible.
		run(() -> app.articId == app.rows.get(0).id && !prev.isEnabled() && play.getVisibility() == View.VISIBLE);

		SeekBar seek = p.findViewById(R.id.seekBar); // a step of 5 of 100: 00:00:30
		seek.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// The label changes during the key press itself: 5% of 600000 ms is 30000 ms, which reads
		// 00:00:30.
		assertEquals("00:00:30", text(now));
		serve();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After one more second of play the label reads 00:00:3x; the message shows the actual
		// text if it does not.
		assertTrue(text(now), text(now).startsWith("00:00:3"));

		p.findViewById(R.id.downloadButton).performClick();
		// The download finishes in the background; the test waits for exactly one downArtic row
		// for book 102.
		run(() -> SQLArticOperation.getManager().searchOffArticByBookId("downArtic", 102).size() == 1);
		BookArticleRow saved = SQLArticOperation.getManager().searchOffArticByBookId("downArtic", 102).get(0);
		assertEquals(app.rows.get(0).id, saved.id);
		// The stored row's loacalPath must point to a file that actually exists on disk.
		assertTrue(new File(saved.loacalPath).exists());

		p.findViewById(R.id.chapterList).performClick();
		// The chapter list button only starts ChapterListActivity, and that activity gets built in
		// the third test.
		assertEquals(ChapterListActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		p.findViewById(R.id.title_personButtonId).performClick();
		assertTrue(p.isFinishing());
	}

	/**
	 * Book 101 is used here, so this test's marks and timers do not depend on data from the other
	 * tests.
	 */
	@Test
	public void coverPageSharesCommentsMarksAndTimesTheSleepAndTextPageDescribes() throws Exception {
		signedInWith(101);
		NewPlayControalActivity p = playing();
		run(() -> ((ImageView) p.findViewById(R.id.blurBackground_player)).getDrawable() != null);
		// Three seconds of play make the bookmark's book_times equal 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		p.findViewById(R.id.pc_mark).performClick();
		// The bookmark is saved through the server, so the test waits for the toast before it
		// reads the mark log.
		run(() -> "添加书签成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject mark = api("act=user_info&oprate=get_user_mark_log&token=" + app.token).getJSONArray("bookArr").getJSONObject(0);
		assertEquals(app.articId, mark.getInt("book_article"));
		assertEquals(3, mark.getInt("book_times"));

		p.findViewById(R.id.pc_comment).performClick();
		Intent comment = shadowOf(p).getNextStartedActivity();
		assertEquals(PublishCommentActivity.class.getName(), comment.getComponent().getClassName());
		// The comment page gets the current book's id and type 1, which is the type that
		// signedInWith set.
		assertEquals(101, comment.getIntExtra("id", 0));
		assertEquals(1, comment.getIntExtra("type", 0));

		p.findViewById(R.id.pc_share).performClick(); // the shared picture is the cached cover, as a .jpg
		// The expected file is the CacheManager name for the cover URL plus .jpg, inside its
		// individual cache directory.
		File cached = new File(CacheManager.getManager().getIndividualCacheDirectory(),
				CacheManager.getDefaultFileNameGenerator().generate(app.tb.pic) + ".jpg");
		assertTrue(cached.exists());

		TextView left = p.findViewById(R.id.pc_more);
		View timer = p.findViewById(R.id.pc_list);
		// The countdown label stays hidden until a timer is set, and the pc_list icon opens the
		// timer popup.
		assertEquals(View.GONE, left.getVisibility());
		timer.performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.time_two).performClick(); // 10 minutes
		pop.getContentView().findViewById(R.id.timing_layout_submit).performClick();
		// Submitting closes the popup right away.
		assertFalse(pop.isShowing());
		// Right after submit the countdown already shows 09:59 and the timer icon is hidden, which
		// is one second under ten minutes.
		run(() -> "09:59".equals(text(left)) && timer.getVisibility() == View.GONE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two more seconds take 09:59 down to 09:57.
		assertEquals("09:57", text(left));

		ViewPager pager = p.findViewById(R.id.viewPager);
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The second pager page shows the book description after eight leading spaces.
		assertEquals("        " + app.tb.desc, text(p.findViewById(R.id.pt_textview)));
	}

	@Test
	public void chapterListPlaysAChapterDownloadsAllAndKeepsTheOfflineChapters() throws Exception {
		// Book 103 has five chapters on StubServer.
		signedInWith(103);
		NewPlayControalActivity p = playing();
		p.findViewById(R.id.chapterList).performClick();
		// The chapter list is built from the exact intent the player started, so it gets the same
		// extras.
		ChapterListActivity chapters = Robolectric.buildActivity(ChapterListActivity.class, shadowOf(p).getNextStartedActivity())
				.setup().get();
		assertEquals(app.userInfo.nikename, text(chapters.findViewById(R.id.my_title)));
		// The header carries the chapter count, 5.
		assertEquals("共5章", text(chapters.findViewById(R.id.title)));
		ListView list = chapters.findViewById(R.id.listView);
		assertEquals(5, list.getAdapter().getCount());
		// Position and id 2 select the third chapter, which the service then plays.
		list.performItemClick(null, 2, 2);
		run(() -> app.articId == app.rows.get(2).id);
		View row = list.getAdapter().getView(2, null, list);
		// The row of the chapter now playing gets this fixed text colour.
		assertEquals(Color.rgb(139, 184, 116), ((TextView) row.findViewById(R.id.row_title)).getCurrentTextColor());

		ImageView all = chapters.findViewById(R.id.download);
		all.performClick();
		// The download-all icon changes as soon as it is clicked, before any download has
		// finished.
		assertEquals(R.drawable.ic_downloaded, icon(all));
		// All five chapters have to reach the downArtic table for book 103.
		run(() -> SQLArticOperation.getManager().searchOffArticByBookId("downArtic", 103).size() == 5);
		all.performClick();
		serve();
		// A second click, once pending starts are served, puts the icon back to ic_download.
		assertEquals(R.drawable.ic_download, icon(all));

		chapters.findViewById(R.id.chapters_off_tab).performClick();
		// Idling the main looper runs the fragment transaction that brings in the offline tab.
		shadowOf(Looper.getMainLooper()).idle();
		TextView count = chapters.findViewById(R.id.fragment_chapter_title);
		// The offline header is filled asynchronously, so the test polls until it shows all five
		// chapters.
		run(() -> "共5章".equals(text(count)));
		ListView off = chapters.findViewById(R.id.fragment_chapter_list);
		BookArticleRow second = (BookArticleRow) off.getAdapter().getItem(1);
		assertEquals(10302, second.id); // in chapter order, whatever order the downloads ended in
		off.performItemClick(null, 1, 1);
		// Playing from the offline list switches the service to source type 2.
		run(() -> SoundServer.sourceType == 2 && app.articId == second.id);

		BookArticleRow first = (BookArticleRow) off.getAdapter().getItem(0);
		ViewGroup swiped = (ViewGroup) off.getChildAt(0); // swipe the first row to the left, then 删除
		// The touch starts 5 px in from the list's right edge, halfway down the first row; four
		// moves of 60 px each and an up event at 240 px make a single left swipe.
		float x = off.getWidth() - 5, y = swiped.getTop() + swiped.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		off.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			off.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 60, y, 0));
		}
		off.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x - 240, y, 0));
		// A positive scrollX means the row has slid left and shows its menu.
		assertTrue(swiped.getScrollX() > 0);
		// The click listener sits on the parent of the text view that reads 删除, not on the text
		// view.
		View delete = (View) find(swiped, "删除").getParent();
		delete.performClick();
		serve();
		// Deleting updates the header, the adapter, the file, the downArtic table and the downBook
		// counter, and each is checked from here on.
		assertEquals("共4章", text(count));
		assertEquals(4, off.getAdapter().getCount());
		assertFalse(new File(first.loacalPath).exists());
		assertEquals(4, SQLArticOperation.getManager().searchOffArticByBookId("downArtic", 103).size());
		// The downBook row for book 103 keeps its own downloaded count in curDowntotal, which has
		// to fall from 5 to 4.
		Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery("select curDowntotal from downBook where id = ?",
				new String[] { "103" });
		assertTrue(c.moveToNext());
		assertEquals(4, c.getInt(0));
		c.close();
		// closeDatabase pairs with the openDatabase above and leaves the shared DatabaseManager
		// balanced for the rest of the test.
		DatabaseManager.getInstance().closeDatabase();

		chapters.findViewById(R.id.chapters_tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The online tab still lists all five chapters, since the deletion only removed the
		// offline copy.
		assertEquals(5, ((ListView) chapters.findViewById(R.id.listView)).getAdapter().getCount());
		chapters.findViewById(R.id.title_personButtonId).performClick();
		assertTrue(chapters.isFinishing());
	}

	/**
	 * Depth-first search in child order for the first TextView whose text equals s, starting with
	 * v itself; returns null when nothing matches.
	 */
	private static TextView find(View v, String s) {
		if (v instanceof TextView && s.equals(text(v))) {
			return (TextView) v;
		}
		// The loop condition also stops at a view that is not a ViewGroup, so leaves are never
		// cast.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), s);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Starts with no current book, then uses book 104 for the source-switch and timer checks.
	 */
	@Test
	public void controlsFollowTheBookAndSourceAndTheBlurAndTimerRulesHold() throws Exception {
		// no current book: nothing to play, step or seek to
		NewPlayControalActivity none = Robolectric.buildActivity(NewPlayControalActivity.class,
				new Intent(app, NewPlayControalActivity.class)).setup().get();
		// With no current book the activity has nothing to play, so all three controls are
		// disabled.
		assertTrue(!none.findViewById(R.id.playPauseButton).isEnabled() && !none.findViewById(R.id.nextButton).isEnabled()
				&& !none.findViewById(R.id.prevButton).isEnabled());

		// the native blur smooths an edge and leaves flat parts and the given bitmap as they are
		Bitmap edge = Bitmap.createBitmap(20, 3, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 20; x++) {
			for (int y = 0; y < 3; y++) {
				// Columns 0 to 9 are black and 10 to 19 are white, which puts the only edge
				// between columns 9 and 10.
				edge.setPixel(x, y, x < 10 ? Color.BLACK : Color.WHITE);
			}
		}
		// A radius of 2 only reaches pixels within two columns of the edge, so columns 0 and 19
		// keep their pure colours.
		Bitmap blurred = none.blurBitmap(edge, 2, false);
		assertNotSame(edge, blurred);
		// The source bitmap is left unchanged, so the result must be a separate bitmap.
		assertEquals(Color.BLACK, edge.getPixel(9, 1));
		assertEquals(Color.BLACK, blurred.getPixel(0, 1));
		assertEquals(Color.WHITE, blurred.getPixel(19, 1));
		int grey = Color.red(blurred.getPixel(9, 1));
		// The last black column becomes a mid grey, with red between 60 and 160, and the first
		// white column ends up lighter than it.
		assertTrue(grey > 60 && grey < 160 && Color.red(blurred.getPixel(10, 1)) > grey);
		// A radius of 0 gives no bitmap at all.
		assertNull(none.blurBitmap(edge, 0, false));

		// another book, offline: the service takes the offline source, then the chosen chapter
		signedInWith(104);
		Robolectric.buildActivity(NewPlayControalActivity.class, new Intent(app, NewPlayControalActivity.class)
				.putExtra("isSame", false).putExtra("look_type", 2).putExtra("r_id", 10402)).setup();
		serve();
		assertEquals(2, SoundServer.sourceType);
		int[] types = new int[served.size()];
		for (int i = 0; i < types.length; i++) {
			types[i] = served.get(i).getIntExtra("type", 0);
		}
		// Switching the book and the source produces three service starts, whose type extras must
		// be 5, -1 and 9 in that order.
		assertEquals("[5, -1, 9]", java.util.Arrays.toString(types));
		assertEquals(10402, served.get(2).getIntExtra("row_id", 0));

		// the same book on the same source: no switch, just the chapter
		served.clear();
		Robolectric.buildActivity(NewPlayControalActivity.class, new Intent(app, NewPlayControalActivity.class)
				.putExtra("isSame", true).putExtra("look_type", 2).putExtra("r_id", 10403)).setup();
		serve();
		// For the same book and source the player sends only one start, of type 9, which selects
		// the chapter.
		assertEquals(1, served.size());
		assertEquals(9, served.get(0).getIntExtra("type", 0));

		// the sleep timer: "不定时" puts the timer icon back, and a count that runs out stops the play
		NewPlayControalActivity p = playing();
		TextView left = p.findViewById(R.id.pc_more);
		View timer = p.findViewById(R.id.pc_list);
		// Setting the timer, turning it off, then setting it again checks both directions of the
		// label and icon switch.
		for (int option : new int[] { R.id.time_two, R.id.time_one, R.id.time_two }) {
			timer.performClick();
			View pop = shadowOf(app).getLatestPopupWindow().getContentView();
			pop.findViewById(option).performClick();
			pop.findViewById(R.id.timing_layout_submit).performClick();
			// time_two is the ten-minute option; time_one turns the timer off.
			boolean on = option == R.id.time_two;
			run(() -> (left.getVisibility() == View.VISIBLE) == on && (timer.getVisibility() == View.GONE) == on);
		}
		// The last option set ten minutes, so idling for ten minutes runs the countdown out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		run(() -> app.play_State == SoundServer.STATE_STOP);
		assertEquals("00:00", text(left));
	}
}
