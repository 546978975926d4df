/*
 * Robolectric tests that begin at MainActivity, open a book's DetailActivity from the home list or
 * from a push message, press its play button and then check what PlayControlActivity and
 * SoundServer do. They cover play, pause, chapter steps, seeking, the end of the last chapter, the
 * listening log, the notification, resuming after leaving, offline play, the sleep timer,
 * bookmarks, sharing, comments, login prompts and the player's refusal messages. setUp makes every
 * prepared media source last 20 minutes and records each source in played. serve delivers recorded
 * startService intents and destroys a service that stopped itself. until polls a condition with a
 * serve before every check. tap stores home, detail and, when logged in, token for the test that
 * follows.
 */
package com.ralnolio.app;

import static com.ralnolio.app.MainActivityTest.api;
import static com.ralnolio.app.MainActivityTest.login;
import static com.ralnolio.app.MainActivityTest.newProcess;
import static com.ralnolio.app.MainActivityTest.waitFor;
import static com.ralnolio.app.MainActivityTest.waitForRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.bean.BookRadioDetailBean;
import com.ralnolio.bean.TransmissionBean;
import com.ralnolio.db.SQLArticOperation;
import com.ralnolio.sound.SoundServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnolio.utils.SharePrefenceUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/** The player's jobs, from DetailActivity's play button, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * The running application; its public fields carry the current book, chapter id and play state
	 * that the assertions read.
	 */
	private AudioApplication app;
	/**
	 * Live controllers by service class name; an entry is removed once its service stops itself,
	 * so a missing entry means that service is gone.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/** what the audio device was given, in order */
	private final List<DataSource> played = new ArrayList<>();
	/**
	 * Set by tap, so tests can press the home screen's buttons after the player is open.
	 */
	private ActivityController<MainActivity> home;
	/**
	 * Set by tap; one test checks that it finishes when the player goes back to the book.
	 */
	private DetailActivity detail;
	/**
	 * Only set when tap logs in; otherwise it keeps the previous value or stays null.
	 */
	private String token;

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
		newProcess();
	}

	@After
	public void newProcessNext() throws Exception {
		waitForRequests();
		newProcess();
		// SoundServer.sourceType is static, so it is reset by hand for the next test.
		SoundServer.sourceType = 0;
	}

	@Before
	public void setUp() {
		StubServer.reset();
		app = (AudioApplication) RuntimeEnvironment.getApplication();
		// Receivers registered later still see a connectivity state at once, because the broadcast
		// is sticky.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// Each source is recorded before its info is returned, so played grows by one every
			// time the player prepares audio.
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(1200000, 0); // 20 minutes a chapter
		});
	}

	/** The host's part: each recorded startService goes to its service, which is destroyed once it stops itself. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void serve() throws Exception {
		Intent i;
		// getNextStartedService removes what it returns, so starts issued while serving are also
		// delivered before the loop ends.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			String name = i.getComponent().getClassName();
			ServiceController c = services.get(name);
			if (c == null) {
				services.put(name, c = Robolectric.buildService((Class) Class.forName(name), i).create());
			}
			// The start id is always 1 here.
			c.withIntent(i).startCommand(0, 1);
			// A service that has stopped itself is destroyed and forgotten, so its next start
			// builds and creates a new instance, as a real host would.
			if (shadowOf((Service) c.get()).isStoppedBySelf()) {
				services.remove(name).destroy();
			}
		}
	}

	/**
	 * Waits through MainActivityTest.waitFor, serving pending starts before each check so that
	 * progress that depends on the service can happen.
	 */
	private void until(Callable<Boolean> done) throws Exception {
		waitFor(() -> {
			serve();
			return done.call();
		});
	}

	/**
	 * Serves before idling, so pending starts act on the clock, and again after, so starts made
	 * during the idle are delivered too.
	 */
	private void idle(Duration d) throws Exception {
		serve();
		shadowOf(Looper.getMainLooper()).idleFor(d);
		serve();
	}

	/**
	 * Looks up the id from the root view, so it also finds views outside the given view's own
	 * subtree.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.getRootView().findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Returns the resource id the ImageView's drawable came from, so the test can tell which icon
	 * is shown.
	 */
	private static int icon(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** Home (with a token when logged in), a "猜你喜欢" book's detail page, its play button: the player it starts. */
	private PlayControlActivity player(boolean loggedIn) throws Exception {
		// Passing a null push takes the home-list path in tap.
		return player(loggedIn, null);
	}

	/** The same, from the detail page a push message opens when it names one. */
	private PlayControlActivity player(boolean loggedIn, String push) throws Exception {
		// The player is built from the play button's intent and returned only after the service
		// reports playing.
		PlayControlActivity p = Robolectric.buildActivity(PlayControlActivity.class, tap(loggedIn, push)).setup().get();
		until(() -> app.play_State == SoundServer.STATE_PLAYING);
		return p;
	}

	/** The intent of the detail page's play button. */
	private Intent tap(boolean loggedIn, String push) throws Exception {
		// The token must be in preferences before MainActivity is built, so that the home screen
		// and later screens treat the user as logged in.
		if (loggedIn) {
			SharePrefenceUtils.getUtils().write("token", token = login()); // as LoginActivity keeps it
		}
		home = Robolectric.buildActivity(MainActivity.class).setup();
		ListView list = (ListView) home.get().findViewById(R.id.listViewId);
		// The home list must hold its three items and the launcher must have set a current book
		// before a row can be opened.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && app.tb.name != null);
		if (push == null) {
			// Position and id 1 open the second row's detail page.
			list.performItemClick(null, 1, 1);
		} else {
			// UMessage parses the JSON, and the handler opens the detail page that the message's
			// extra names.
			PushAgent.getInstance(app).getNotificationClickHandler().openActivity(app, new UMessage(new JSONObject(push)));
		}
		// Both paths start the detail page through the application, so it is taken from the
		// application's started activities.
		detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// The play button becomes visible only after the detail page has loaded.
		waitFor(() -> detail.findViewById(R.id.detail_play).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.detail_play).performClick();
		return shadowOf(detail).getNextStartedActivity();
	}

	/** The player's notification as the status bar shows it. */
	private View notification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Inflates notification 100's RemoteViews into a detached FrameLayout, so the test can
		// click its buttons like normal views.
		return shadowOf(nm).getNotification(100).contentView.apply(app, new FrameLayout(app));
	}

	private static BookArticleRow chapter(PlayControlActivity p, int i) {
		// Reads the chapter row at position i from the player's online chapter list.
		return (BookArticleRow) ((ListView) p.findViewById(R.id.loading_ListView)).getAdapter().getItem(i);
	}

	private boolean playing(PlayControlActivity p, int i) {
		// Playing chapter i means three things: the title reads book name, hyphen, chapter name;
		// the application's articId is that chapter's id; and the state is playing.
		return text(p, R.id.title_Id).equals(app.tb.name + "-" + chapter(p, i).article_name)
				&& app.articId == chapter(p, i).id && app.play_State == SoundServer.STATE_PLAYING;
	}

	/**
	 * Uses the home list's second book without logging in; n is its chapter count.
	 */
	@Test
	public void playerPlaysPausesSkipsSeeksAndStopsAfterTheLastChapter() throws Exception {
		PlayControlActivity p = player(false);
		ListView list = (ListView) p.findViewById(R.id.loading_ListView);
		int n = list.getAdapter().getCount();
		// The online list holds one row per chapter, so its count equals the book's section count.
		assertEquals(n, app.tb.section);
		assertEquals("共" + n + "章", text(p, R.id.sections_all));
		assertTrue(playing(p, 0));
		assertEquals("00:20:00", text(p, R.id.play_controal_durTime));
		assertFalse(p.findViewById(R.id.play_controal_previous).isEnabled());
		View play = p.findViewById(R.id.play_controal_play);
		// Five seconds of play move the elapsed label to 00:00:05, while the button keeps the
		// pause icon.
		idle(Duration.ofSeconds(5));
		assertEquals("00:00:05", text(p, R.id.play_controal_curTime));
		assertEquals(R.drawable.pause, icon(play));

		play.performClick();
		until(() -> app.play_State == SoundServer.STATE_PAUSE && icon(play) == R.drawable.player);
		idle(Duration.ofSeconds(5));
		// While paused the clock may run, but the elapsed label stays at 00:00:05.
		assertEquals("00:00:05", text(p, R.id.play_controal_curTime));
		play.performClick();
		until(() -> app.play_State == SoundServer.STATE_PLAYING && icon(play) == R.drawable.pause);

		p.findViewById(R.id.play_controal_next).performClick();
		until(() -> playing(p, 1) && p.findViewById(R.id.play_controal_previous).isEnabled());
		p.findViewById(R.id.play_controal_previous).performClick();
		until(() -> playing(p, 0));

		SeekBar bar = (SeekBar) p.findViewById(R.id.play_controal_SeekBar);
		for (int i = 0; i < 10; i++) { // the key moves the bar by 5 of its 100
			bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
		idle(Duration.ofSeconds(1));
		// Ten steps of 5 give 50 of 100, so half of 1200000 ms is 600000 ms, which reads 00:10:00;
		// one more second of play keeps the label at 00:10:0x.
		assertTrue(text(p, R.id.play_controal_curTime), text(p, R.id.play_controal_curTime).startsWith("00:10:0"));
		assertTrue(bar.getProgress() >= 50);

		list.performItemClick(null, n - 1, n - 1);
		// Item n - 1 is the last chapter, so next becomes disabled.
		until(() -> playing(p, n - 1));
		assertFalse(p.findViewById(R.id.play_controal_next).isEnabled());
		int sources = played.size();
		// Twenty-one minutes runs the twenty-minute last chapter to its end and one more minute
		// past it.
		idle(Duration.ofMinutes(21));
		assertEquals(sources, played.size()); // nothing after the last chapter: it stops
		// After stopping, the elapsed label shows the placeholder in place of a time, and the
		// button goes back to the play icon.
		assertEquals("--:--", text(p, R.id.play_controal_curTime));
		assertTrue(app.play_State == SoundServer.STATE_STOP && icon(play) == R.drawable.player);
		p.findViewById(R.id.play_controal_next).performClick();
		serve();
		// Next on the last chapter only shows a toast, which appears after the service handles the
		// start.
		assertEquals("当前已到最后一章", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPlayedChapterIsReportedToTheListeningLog() throws Exception {
		// Logs in, so the play can be reported under the token.
		PlayControlActivity p = player(true);
		int book = ((TransmissionBean) app.tb).id;
		// The report is asynchronous; the log must end up with exactly one entry, for this book
		// and its first chapter.
		waitFor(() -> {
			JSONArray log = api("act=user_info&oprate=get_user_listen_log&time=1&token=" + token).getJSONArray("bookArr");
			return log.length() == 1 && log.getJSONObject(0).getInt("id") == book
					&& log.getJSONObject(0).getInt("book_article") == chapter(p, 0).id;
		});
		home.get().findViewById(R.id.sliding_myRecordId).performClick();
		ListenRecordActivity log = Robolectric.buildActivity(ListenRecordActivity.class, shadowOf(home.get()).getNextStartedActivity())
				.setup().get();
		ListView today = (ListView) log.findViewById(R.id.record_today_exlistId);
		// The record screen loads today's list asynchronously; it must hold exactly one entry,
		// carrying the book's name.
		waitFor(() -> today.getAdapter() != null && today.getAdapter().getCount() == 1);
		assertEquals(app.tb.name, ((BookRadioDetailBean) today.getAdapter().getItem(0)).book_name);
	}

	@Test
	public void notificationButtonsDriveTheService() throws Exception {
		PlayControlActivity p = player(false);
		// The notification is inflated once; its buttons send to the service, so each click is
		// followed by until.
		View v = notification();
		assertEquals(app.tb.name, text(v, R.id.notification_title));
		assertEquals(chapter(p, 0).article_name, text(v, R.id.notification_Subtitle));
		v.findViewById(R.id.notification_next).performClick();
		until(() -> playing(p, 1));
		v.findViewById(R.id.notification_previous).performClick();
		until(() -> playing(p, 0));
		v.findViewById(R.id.notification_player).performClick();
		until(() -> app.play_State == SoundServer.STATE_PAUSE);
		// A pause started from the notification also changes the player's button icon.
		assertEquals(R.drawable.player, icon(p.findViewById(R.id.play_controal_play)));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Tapping the notification body opens the player again.
		Intent open = shadowOf(shadowOf(nm).getNotification(100).contentIntent).getSavedIntent();
		assertEquals(PlayControlActivity.class.getName(), open.getComponent().getClassName());
	}

	/**
	 * The player is left paused seven seconds into the second chapter, then closed.
	 */
	@Test
	public void homeMusicButtonReturnsToThePausedChapter() throws Exception {
		PlayControlActivity p = player(false);
		p.findViewById(R.id.play_controal_next).performClick();
		until(() -> playing(p, 1));
		idle(Duration.ofSeconds(7));
		BookArticleRow second = chapter(p, 1);
		p.findViewById(R.id.play_controal_play).performClick();
		until(() -> app.play_State == SoundServer.STATE_PAUSE);
		p.finish();

		home.get().findViewById(R.id.title_musicButtonId).performClick();
		PlayControlActivity again = Robolectric.buildActivity(PlayControlActivity.class, shadowOf(home.get()).getNextStartedActivity())
				.setup().get();
		// The player reopened from the home screen's music button comes back to the same chapter
		// and second, and shows the full 00:20:00 duration.
		until(() -> "00:00:07".equals(text(again, R.id.play_controal_curTime)));
		assertEquals(app.tb.name + "-" + second.article_name, text(again, R.id.title_Id));
		assertEquals(second.id, app.articId);
		assertEquals("00:20:00", text(again, R.id.play_controal_durTime));
	}

	@Test
	public void leavingTheAppOffersTheChapterAgain() throws Exception {
		PlayControlActivity p = player(false);
		p.findViewById(R.id.play_controal_next).performClick();
		until(() -> playing(p, 1));
		idle(Duration.ofSeconds(9));
		BookArticleRow second = chapter(p, 1);
		p.finish();
		home.pause().stop().destroy();
		serve();
		// Leaving made SoundServer stop itself, so serve destroyed it and removed it from
		// services.
		assertTrue(services.get(SoundServer.class.getName()) == null);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.listViewId);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// A new launcher offers the last chapter by starting ReverDialogActivity.
		ReverDialogActivity dialog = Robolectric.buildActivity(ReverDialogActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// The dialog shows the chapter's name and the minutes and seconds reached, 00:09.
		assertEquals("上次收听到" + second.article_name + "-00:09", text(dialog, R.id.pop_book_time));
		dialog.findViewById(R.id.popOk).performClick();
		PlayControlActivity again = Robolectric.buildActivity(PlayControlActivity.class, shadowOf(dialog).getNextStartedActivity())
				.setup().get();
		until(() -> playing(again, 1));
		// Fixed-width HH:MM:SS strings compare in time order, so this checks that play resumed at
		// nine seconds or later.
		assertTrue(text(again, R.id.play_controal_curTime).compareTo("00:00:09") >= 0);
	}

	@Test
	public void leavingWhilePausedOffersNothing() throws Exception {
		PlayControlActivity p = player(false);
		idle(Duration.ofSeconds(5));
		p.findViewById(R.id.play_controal_play).performClick();
		until(() -> app.play_State == SoundServer.STATE_PAUSE);
		p.finish();
		home.pause().stop().destroy();
		serve();
		assertTrue(services.get(SoundServer.class.getName()) == null);
		// A new MainActivity starts nothing, so no resume dialog is offered.
		assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity());
	}

	/**
	 * Logs in, downloads the chapter now playing, moves on to the next one, then plays the
	 * download from the offline tab.
	 */
	@Test
	public void offlineTabPlaysADownloadedChapterFromItsFile() throws Exception {
		PlayControlActivity p = player(true);
		BookArticleRow first = chapter(p, 0);
		p.findViewById(R.id.play_controal_downIco).performClick(); // the chapter playing
		// The test waits for the row's loacalPath, the file behind it, and one downArtic row for
		// the book.
		until(() -> first.loacalPath != null && new File(first.loacalPath).exists() && SQLArticOperation.getManager()
				.searchOffArticByBookId("downArtic", ((TransmissionBean) app.tb).id).size() == 1);
		p.findViewById(R.id.play_controal_next).performClick();
		until(() -> playing(p, 1));

		p.findViewById(R.id.play_controal_downSection).performClick();
		idle(Duration.ZERO); // the tab's fragment transaction
		ListView off = (ListView) p.findViewById(R.id.fragment_swipeListView);
		// The offline list is filled asynchronously and must end up holding the single downloaded
		// chapter.
		until(() -> off.getAdapter() != null && off.getAdapter().getCount() == 1);
		assertEquals("共1章", text(p, R.id.sections_all));
		off.performItemClick(null, 0, 0);
		// Offline play switches the service to source type 2 and goes back to the first chapter.
		until(() -> SoundServer.sourceType == 2 && app.articId == first.id && app.play_State == SoundServer.STATE_PLAYING);
		// The last source given to the media player is the downloaded file's path, not a network
		// address.
		assertEquals(DataSource.toDataSource(first.loacalPath), played.get(played.size() - 1));
		assertEquals(app.tb.name + "-" + first.article_name, text(p, R.id.title_Id));
		assertFalse(p.findViewById(R.id.play_controal_next).isEnabled()); // the only chapter offline
		assertEquals(100, ((SeekBar) p.findViewById(R.id.play_controal_SeekBar)).getSecondaryProgress()); // all there
	}

	@Test
	public void sleepTimerCountsDownStopsPlaybackAndCancels() throws Exception {
		PlayControlActivity p = player(false);
		View icon = p.findViewById(R.id.play_controal_setTime), left = p.findViewById(R.id.play_controal_setTimetext);
		for (int option : new int[] { R.id.time_three, R.id.time_one, R.id.time_two }) { // 30 minutes, off, 10 minutes
			icon.performClick();
			PopupWindow pop = shadowOf(app).getLatestPopupWindow();
			pop.getContentView().findViewById(option).performClick();
			pop.getContentView().findViewById(R.id.settime_submit).performClick();
			assertFalse(pop.isShowing());
			idle(Duration.ofSeconds(60));
			// Only the off option leaves the icon visible and the countdown label hidden.
			assertEquals(option != R.id.time_one, left.getVisibility() == View.VISIBLE && icon.getVisibility() == View.GONE);
		}
		// Ten minutes, less the 60 seconds idled and the one second the label is already behind at
		// submit, reads 08:59.
		assertEquals("08:59", text(p, R.id.play_controal_setTimetext));
		// Nine more minutes run past the 08:59 left, so play stops.
		idle(Duration.ofMinutes(9));
		assertEquals(SoundServer.STATE_STOP, app.play_State);
		assertEquals("--:--", text(p, R.id.play_controal_curTime));
		assertEquals(R.drawable.player, icon(p.findViewById(R.id.play_controal_play)));

		home.get().findViewById(R.id.sliding_setting).performClick();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
		View times = setting.findViewById(R.id.setting_time);
		setting.findViewById(R.id.setting_time_linearId).performClick();
		assertEquals(View.VISIBLE, times.getVisibility());
		// A timer can also be set from the settings screen; picking an option closes the option
		// list.
		times.findViewById(R.id.time_four).performClick(); // 50 minutes
		idle(Duration.ofSeconds(1));
		assertEquals(View.GONE, times.getVisibility());
		// Fifty minutes read 49:58 after one second, which matches the player's one-second offset.
		assertEquals("49:58", text(setting, R.id.showTimeId));
		setting.findViewById(R.id.setting_time_linearId).performClick();
		times.findViewById(R.id.time_one).performClick();
		idle(Duration.ofMinutes(1));
		// Turning the timer off there resets the label to the placeholder.
		assertEquals("--:--", text(setting, R.id.showTimeId));
	}

	@Test
	public void bookmarkKeepsTheChapterAndSecond() throws Exception {
		PlayControlActivity p = player(true);
		// Twelve seconds of play make the stored book_times 12.
		idle(Duration.ofSeconds(12));
		p.findViewById(R.id.play_controal_bookMark).performClick();
		// The toast appears only after the server has saved the mark, so the log is read after it.
		waitFor(() -> "添加书签成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject mark = api("act=user_info&oprate=get_user_mark_log&token=" + token).getJSONArray("bookArr").getJSONObject(0);
		assertEquals(((TransmissionBean) app.tb).id, mark.getInt("id"));
		assertEquals(chapter(p, 0).id, mark.getInt("book_article"));
		assertEquals(12, mark.getInt("book_times"));
	}

	@Test
	public void shareSheetGetsTheBooksTitleTextPictureAndLink() throws Exception {
		// The activity is opened with no book, before the launcher has set one.
		PlayControlActivity none = Robolectric.buildActivity(PlayControlActivity.class, new Intent(app, PlayControlActivity.class)).setup().get();
		none.findViewById(R.id.play_controal_share).performClick(); // no book yet (the launcher has not answered): nothing to share
		assertNull(shadowOf(none).getNextStartedActivity());
		ActivityController<PlayControlActivity> c = Robolectric.buildActivity(PlayControlActivity.class, tap(false, null)).setup();
		PlayControlActivity p = c.get();
		// The test waits until the detail page has cached the book's picture in ImageLoader's disk
		// cache, since the share picture is taken from it.
		until(() -> ImageLoader.getInstance().getDiskCache().get(app.tb.pic).exists()); // the detail page's picture
		p.findViewById(R.id.play_controal_share).performClick();
		Intent chooser = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The chooser wraps an ACTION_SEND intent; its subject, text, picture and url extras are
		// checked one by one.
		assertEquals(p.getString(R.string.share), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("有声书《" + app.tb.name + "》"));
		File pic = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The picture is passed as a file Uri to a non-empty .jpg file.
		assertTrue(pic.getName().endsWith(".jpg") && pic.length() > 0);
		assertEquals("http://www.storyapp.example/", send.getStringExtra("url"));
		c.pause().stop().restart().start().resume(); // back from the share sheet: the title bar is whole again
		assertEquals(View.VISIBLE, p.findViewById(R.id.title_musicButtonId).getVisibility());
	}

	@Test
	public void aRadioPlaysItsIssuesReportsThemAndIsSharedAsARadio() throws Exception {
		// The push names radio 501 with type 2, so the detail page opened and the player load a
		// radio.
		PlayControlActivity p = player(true, "{\"extra\":{\"id\":\"501\",\"type\":\"2\",\"bookName\":\"光影夜谈\"}}");
		assertEquals("共5章", text(p, R.id.sections_all));
		assertTrue(playing(p, 0));
		// A radio's title is built the same way as a book's, radio name, hyphen, issue name.
		assertEquals("光影夜谈-光影夜谈 第1期", text(p, R.id.title_Id));
		waitFor(() -> {
			JSONArray log = api("act=user_info&oprate=get_user_listen_log&time=1&token=" + token).getJSONArray("bookArr");
			return log.length() == 1 && log.getJSONObject(0).getInt("id") == 501;
		});
		p.findViewById(R.id.play_controal_share).performClick();
		Intent send = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// A radio's share text uses its own wording, not the book wording.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("电台《光影夜谈》"));
	}

	@Test
	public void commentOpensPublishingAndTheTitleReturnsToTheBook() throws Exception {
		PlayControlActivity p = player(true);
		int book = ((TransmissionBean) app.tb).id;
		// The comment page gets the book's id and type 1.
		p.findViewById(R.id.play_controal_comment).performClick();
		Intent comment = shadowOf(p).getNextStartedActivity();
		assertEquals(PublishCommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals(book, comment.getIntExtra("id", 0));
		assertEquals(1, comment.getIntExtra("type", 0));

		// The title's music button goes back to the book's detail page with its id, type 1 and
		// name.
		p.findViewById(R.id.title_musicButtonId).performClick();
		Intent back = shadowOf(p).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(book, back.getIntExtra("id", 0));
		assertEquals(1, back.getIntExtra("type", 0));
		assertEquals(app.tb.name, back.getStringExtra("bookName"));
		// Both the player and the detail page that opened it finish.
		assertTrue(p.isFinishing() && detail.isFinishing());
	}

	@Test
	public void withoutATokenBookmarkAndCommentLeadToLogin() throws Exception {
		PlayControlActivity p = player(false);
		// Without a token, both the bookmark and the comment buttons open LoginActivity with type
		// 1.
		for (int id : new int[] { R.id.play_controal_bookMark, R.id.play_controal_comment }) {
			p.findViewById(id).performClick();
			Intent login = shadowOf(p).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			assertEquals(1, login.getIntExtra("type", 0));
		}
	}

	@Test
	public void aPausedSeekPlaysOnFromThere() throws Exception {
		PlayControlActivity p = player(false);
		p.findViewById(R.id.play_controal_play).performClick();
		until(() -> app.play_State == SoundServer.STATE_PAUSE);
		SeekBar bar = (SeekBar) p.findViewById(R.id.play_controal_SeekBar);
		for (int i = 0; i < 4; i++) {
			bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
		until(() -> playing(p, 0));
		idle(Duration.ofSeconds(2));
		// Four steps of 5 give 20 of 100, so 20% of 1200000 ms is 240000 ms, which reads 00:04:00;
		// two seconds of play keep the label at 00:04:0x.
		assertTrue(text(p, R.id.play_controal_curTime).startsWith("00:04:0"));
	}

	@Test
	public void aSeekBeforeAnyChapterPlayedIsRefused() throws Exception {
		// SoundServer's private static currentMusic is set to -1 through reflection before the
		// player opens.
		java.lang.reflect.Field current = SoundServer.class.getDeclaredField("currentMusic");
		current.setAccessible(true);
		current.set(null, -1); // as in a new process: nothing played yet
		// tap only gets the play intent; the player itself is built after the network has been
		// changed.
		Intent open = tap(false, null);
		home.get().findViewById(R.id.sliding_setting).performClick();
		Robolectric.buildActivity(SettingActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get()
				.findViewById(R.id.setting_toggle_network).performClick(); // downloaded chapters only on a mobile network
		// A connected mobile network is installed and announced, so that the player sees it on
		// start.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		PlayControlActivity p = Robolectric.buildActivity(PlayControlActivity.class, open).setup().get();
		// The player's first play is refused with the mobile-network toast.
		until(() -> "检测当前为手机网络，不能在线播放网络数据".equals(ShadowToast.getTextOfLatestToast()));
		// The toast record is cleared, so the next assertion can only pass on a new toast.
		ShadowToast.reset();
		SeekBar bar = (SeekBar) p.findViewById(R.id.play_controal_SeekBar);
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		idle(Duration.ZERO);
		// The seek brings back the same refusal, and the state stays stopped.
		assertEquals("检测当前为手机网络，不能在线播放网络数据", ShadowToast.getTextOfLatestToast());
		assertEquals(SoundServer.STATE_STOP, app.play_State);
	}

	@Test
	public void thePlayerSaysWhyItCannot() throws Exception {
		PlayControlActivity p = player(true);
		View v = notification();
		// Previous on the first chapter only shows a toast.
		v.findViewById(R.id.notification_previous).performClick();
		idle(Duration.ZERO);
		assertEquals("当前为第一章", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection; the broadcast makes the receivers notice it.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(Duration.ZERO);
		v.findViewById(R.id.notification_next).performClick();
		idle(Duration.ZERO);
		// With no network, next is refused with its own toast.
		assertEquals("当前手机没有可用网络，不能在线播放网络数据", ShadowToast.getTextOfLatestToast());

		home.get().findViewById(R.id.sliding_setting).performClick();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
		setting.findViewById(R.id.setting_toggle_network).performClick(); // downloaded chapters only on a mobile network
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(Duration.ZERO);
		v.findViewById(R.id.notification_next).performClick();
		idle(Duration.ZERO);
		assertEquals("检测当前为手机网络，不能在线播放网络数据", ShadowToast.getTextOfLatestToast());
		// The mobile-network refusal leaves the first chapter playing.
		assertTrue(playing(p, 0));

		StubServer.reset(); // the server forgets the session: the token has expired
		// After the reset, the bookmark request sends a token the server no longer knows.
		p.findViewById(R.id.play_controal_bookMark).performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("当前身份验证已过期")); // the server's word
	}
}
