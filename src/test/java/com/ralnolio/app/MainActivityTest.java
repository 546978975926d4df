/*
 * Runs the home screen and the app-wide setup around it under Robolectric, using the application,
 * activities and service as the manifest declares them, with HTTP answered by StubServer. Besides
 * its own tests, it provides static helpers that FeedbackAboutMessagesTest also uses. waitFor
 * polls a condition while idling the main looper. waitForRequests waits until background work is
 * quiet and checks that no credentials went over plain HTTP. newProcess clears static singletons,
 * and api and login query the server directly. Each test runs the same cycle: the server is reset
 * and the connectivity broadcast is sent, the test runs, requests are awaited, then singletons are
 * cleared.
 */
package com.ralnolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.bean.BookDetailBean;
import com.ralnolio.bean.KindImage;
import com.ralnolio.bean.TransmissionBean;
import com.ralnolio.broadcast.CrashHandler;
import com.ralnolio.broadcast.NetStatusReceiver;
import com.ralnolio.db.DatabaseManager;
import com.ralnolio.db.SQLArticOperation;
import com.ralnolio.db.SQLBookOperator;
import com.ralnolio.fragment.LeftFragment;
import com.ralnolio.netmanager.DownLoadManager;
import com.ralnolio.sound.SoundServer;
import com.ralnolio.utils.CacheManager;
import com.ralnolio.utils.SharePrefenceUtils;
import com.ralnolio.utils.TimeUtils;
import com.ralnolio.utils.ViewUtils;
import com.ralnolio.utils.VolleyUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Scanner;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/** The home screen's jobs, through the app as the manifest joins it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Fetched again in setUp because each test gets its own application instance.
	 */
	private AudioApplication app;

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
		// Clears singletons once more so state from another test class in the same run does not
		// leak in.
		newProcess();
	}

	/**
	 * Robolectric keeps static fields from one test to the next, where a device would start a new
	 * process: drop the singletons that hold the last test's application.
	 */
	@After
	public void newProcessNext() throws Exception {
		// Waiting must come first: clearing singletons while a request still runs would let its
		// answer land on cleared state.
		waitForRequests();
		newProcess();
	}

	/**
	 * Lets what a test sent answer before it ends: waits until no thread runs the app's code, a Volley
	 * request or a pooled task (the HTTP clients' and image loader's pools) and the main looper has nothing due;
	 * then checks that no request sent a token or password over plain HTTP.
	 */
	public static void waitForRequests() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A thread counts as busy if any frame is in the app's packages or Volley's
				// toolbox, or, by operator precedence, if it is a pool worker inside runWorker but
				// not parked in getTask waiting for the next task; the polling thread itself is
				// skipped.
				for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
					String stack = Arrays.toString(thread.getValue());
					if (thread.getKey() != Thread.currentThread() && (stack.contains("com.ralnolio.")
							|| stack.contains("volley.toolbox.") || stack.contains("runWorker") && !stack.contains("getTask"))) {
						return false;
					}
				}
				// Quiet threads are not enough: whatever they posted to the main looper must also
				// have run.
				return shadowOf(Looper.getMainLooper()).isIdle();
			}
		});
		// Compared as a string so a failure prints the offending requests rather than only a
		// count.
		assertEquals("[]", StubServer.cleartextCredentials().toString());
	}

	/**
	 * Treats any static field whose type is its own declaring class as that class's singleton and
	 * nulls it; it also destroys ImageLoader only if it was initialised, empties the xUtils HTTP
	 * cache so earlier answers are not reused, and resets the network status to 0.
	 */
	public static void newProcess() throws Exception {
		for (Class<?> c : new Class<?>[] { SharePrefenceUtils.class, DatabaseManager.class, DownLoadManager.class,
				SQLArticOperation.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		HttpUtils.sHttpCache.clear();
		NetStatusReceiver.netStatus = 0;
	}

	@Before
	public void setUp() {
		StubServer.reset();
		app = (AudioApplication) RuntimeEnvironment.getApplication();
		// what the system does: the network state is a sticky broadcast
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Idles the main looper, to which the app's HTTP, database and image threads post, until done. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// Fails after 20 seconds; the condition is checked right after each idle, so results
		// delivered by a post count on that round.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** The launcher with its "猜你喜欢" list filled. */
	private MainActivity launch() throws Exception {
		// The list counts as filled at 3 rows, the same count the first test finds in the database
		// and gets from the like-book query with limit_num=3.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.listViewId);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 3;
			}
		});
		return main;
	}

	/** data of an answer of the server stand-in */
	public static JSONObject api(String query) throws Exception {
		// The \A delimiter makes next() return the whole body; only the data object is returned,
		// and the stream is closed even if parsing throws.
		InputStream in = new URL("https://api.app.example/api.php?" + query).openStream();
		try {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
		} finally {
			in.close();
		}
	}

	/** A token of a seed user, from the server's login. */
	public static String login() throws Exception {
		// Logs in a seed account from the server's data and returns its token for direct API calls
		// or for the app to use.
		return api("act=user_info&oprate=login&name=listener@example.com&pwd=123456").getString("token");
	}

	private static Intent next(Activity activity) {
		// Robolectric removes the intent it returns, so consecutive calls see consecutive starts,
		// and null means nothing was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void launchShowsHomeFromServerThenFromCache() throws Exception {
		// All of these are set up by the application before any activity exists, including the
		// crash handler as the default uncaught handler.
		assertTrue(PushAgent.getInstance(app).getNotificationClickHandler() != null && ImageLoader.getInstance().isInited()
				&& CacheManager.getManager() != null && VolleyUtils.getVolleyUtils() != null
				&& DownLoadManager.getManager() != null && DatabaseManager.getInstance() != null
				&& Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		final ListView list = (ListView) first.get().findViewById(R.id.listViewId);
		final SharePrefenceUtils share = SharePrefenceUtils.getUtils();
		// Reads the database rows stored under the same type value that the update further down
		// filters on.
		final SQLBookOperator cache = new SQLBookOperator(-3);
		final ImageView top = (ImageView) first.get().findViewById(R.id.top_imageViewId);
		final String pic = api("act=book_info&oprate=get_like_book&limit_num=3").getString("pic");
		// Done when the list has an adapter, the preference toppic matches the server's picture,
		// tb has a name, and the top image was set from a bitmap (-1 means not created from a
		// resource).
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && pic.equals(share.readString("toppic")) && app.tb.name != null
						&& top.getDrawable() != null && shadowOf(top.getDrawable()).getCreatedFromResId() == -1;
			}
		});
		// The top picture must also have reached the image loader's disk cache, not only the view.
		assertTrue(ImageLoader.getInstance().getDiskCache().get(pic).exists());
		// 8 is the folded grid, as categoryGridFoldsAndOpensBookAndRadioRows checks.
		assertEquals(8, ((GridView) first.get().findViewById(R.id.gridViewId_1)).getAdapter().getCount());
		ArrayList<BookDetailBean> rows = cache.searchList("offBook");
		assertEquals(3, rows.size());
		// The list shows the database rows in the same order, so the server's answer was saved
		// before being shown.
		for (int i = 0; i < 3; i++) {
			assertEquals(rows.get(i).book_name, ((BookDetailBean) list.getAdapter().getItem(i)).book_name);
		}
		JSONObject newest = api("act=common_info&oprate=get_new_book").getJSONObject("bookRow");
		// tb is filled from get_new_book, with id, name and a type of 1.
		assertEquals(newest.getInt("id"), ((TransmissionBean) app.tb).id);
		assertEquals(newest.getString("book_name"), app.tb.name);
		assertEquals(1, app.tb.type);
		CacheManager storage = CacheManager.getManager(); // a card coming in moves the folders onto it
		// After the mount broadcast, getManager returns a different CacheManager instance than
		// before.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(storage, CacheManager.getManager());
		// The first activity is fully torn down before the second launch.
		first.pause().stop().destroy();

		// a second start within the time-out shows what the database holds, not the server's answer
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// Only the first cached row's name is changed, so the list shows which source it read: the
		// server would still send the original name.
		db.execSQL("update offBook set book_name = ? where type = -3 and id = ?", new Object[] { "缓存里的书", rows.get(0).id });
		DatabaseManager.getInstance().closeDatabase();
		MainActivity again = launch();
		assertEquals("缓存里的书", ((BookDetailBean) ((ListView) again.findViewById(R.id.listViewId)).getAdapter().getItem(0)).book_name);
	}

	@Test
	public void categoryGridFoldsAndOpensBookAndRadioRows() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridViewId_1);
		// Position 7 expands the grid to 12 items with a last item whose name is the fold label;
		// clicking position 11 folds it back to 8.
		grid.performItemClick(null, 7, 7); // 更多
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals("收起", ((KindImage) grid.getAdapter().getItem(11)).getName());
		grid.performItemClick(null, 11, 11);
		assertEquals(8, grid.getAdapter().getCount());

		// Position 0 opens BookRowsActivity with id 20, while position 6 opens RadioRowsActivity
		// and passes 27 as type instead of id.
		grid.performItemClick(null, 0, 0);
		Intent book = next(main);
		assertEquals(BookRowsActivity.class.getName(), book.getComponent().getClassName());
		assertEquals(20, book.getIntExtra("id", 0));
		assertEquals("有声小说", book.getStringExtra("name"));
		grid.performItemClick(null, 6, 6);
		Intent radio = next(main);
		assertEquals(RadioRowsActivity.class.getName(), radio.getComponent().getClassName());
		assertEquals(27, radio.getIntExtra("type", 0));
		assertEquals("电影", radio.getStringExtra("name"));
	}

	@Test
	public void scenePagerMovesItsDotsAndOpensAScene() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling lets posted work build the pager's three dots before they are counted.
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.navigLayout);
		assertEquals(3, dots.getChildCount());
		((ViewPager) main.findViewById(R.id.scence_viewpagerId)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 3; i++) {
			int icon = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
			// Only the dot for the current page uses icon1; the other two use icon2.
			assertEquals(i == 1 ? R.drawable.icon1 : R.drawable.icon2, icon);
		}
		((View) find(main.getWindow().getDecorView(), "咖啡厅").getParent()).performClick();
		Intent scene = next(main);
		assertEquals(ScenceRowsActivity.class.getName(), scene.getComponent().getClassName());
		assertEquals(27, scene.getIntExtra("id", 0));
		assertEquals("咖啡厅", scene.getStringExtra("name"));
		assertEquals(ViewUtils.getImgId(27), scene.getIntExtra("imgId", 0));
	}

	/**
	 * Depth-first search in child order that returns the first TextView with exactly this text, or
	 * null when there is none.
	 */
	private static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test
	public void searchBoxAndASuggestionOpenTheirScreens() throws Exception {
		MainActivity main = launch();
		((EditText) main.findViewById(R.id.search_editId)).setText("星海");
		// The typed text goes to SearchActivity under the extra key.
		main.findViewById(R.id.top_search_goId).performClick();
		Intent search = next(main);
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("星海", search.getStringExtra("key"));

		ListView list = (ListView) main.findViewById(R.id.listViewId);
		BookDetailBean like = (BookDetailBean) list.getAdapter().getItem(1);
		// Tapping row 1 passes that row's id and book name to DetailActivity, with type 1.
		list.performItemClick(null, 1, 1);
		Intent detail = next(main);
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(like.id, detail.getIntExtra("id", 0));
		assertEquals(1, detail.getIntExtra("type", 0));
		assertEquals(like.book_name, detail.getStringExtra("bookName"));
	}

	@Test
	public void menuWithoutATokenLeadsToLogin() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.title_personButtonId).performClick();
		SlidingMenu menu = (SlidingMenu) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(menu.isMenuShowing());
		// Without a stored token, each of these five menu views starts LoginActivity instead of
		// its own screen.
		for (int id : new int[] { R.id.sliding_imageViewId, R.id.sliding_name, R.id.sliding_bookmark, R.id.sliding_myRecordId,
				R.id.sliding_logId }) {
			main.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
		}
	}

	@Test
	public void menuWithATokenLoadsTheUserChangesNameAndPictureAndOpensItsScreens() throws Exception {
		String token = login();
		// The token is stored before the activity is built so the menu loads the user while it is
		// created.
		SharePrefenceUtils.getUtils().write("token", token); // as LoginActivity keeps it
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final TextView name = (TextView) main.findViewById(R.id.sliding_name);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "听友小王".equals(name.getText().toString());
			}
		});
		assertEquals("切换账户", ((TextView) main.findViewById(R.id.sliding_changeId)).getText().toString());

		name.performClick();
		final PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		((EditText) pop.getContentView().findViewById(R.id.pop_changeName)).setText("新名字");
		pop.getContentView().findViewById(R.id.popOk).performClick();
		// The popup closes only after the rename finishes, and the server then holds the new name
		// too.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !pop.isShowing();
			}
		});
		assertEquals("新名字", name.getText().toString());
		assertEquals("新名字", api("act=user_info&oprate=get_user_info&token=" + token).getJSONObject("userinfo").getString("nikename"));

		main.findViewById(R.id.sliding_imageViewId).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertTrue(pick.requestCode >= 0); // a result comes back only to a start for a result
		SelectHeadPicActivity select = Robolectric.buildActivity(SelectHeadPicActivity.class, pick.intent).setup().get();
		select.findViewById(R.id.fromCamera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(select).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		// The camera returns its picture as a bitmap in the data extra; SelectHeadPicActivity
		// finishes, and its result is handed on to main by hand.
		shadowOf(select).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertTrue(select.isFinishing());
		shadowOf(main).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The avatar field changes to a server media path once the upload is done.
				return app.userInfo.avatar.contains("/media/u/");
			}
		});
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		((LeftFragment) main.getSupportFragmentManager().findFragmentById(R.id.menuId)).setProgress(0); // an upload's progress may start at 0
		assertEquals(api("act=user_info&oprate=get_user_info&token=" + token).getJSONObject("userinfo").getString("avatar"),
				app.userInfo.avatar);

		// With a token, the same log entry that led to login before now opens LoginActivity as one
		// of five screens, paired by index with opens.
		int[] ids = { R.id.sliding_bookmark, R.id.sliding_myRecordId, R.id.sliding_unLinePageId, R.id.sliding_logId, R.id.sliding_setting };
		Class<?>[] opens = { MybookmarkActivity.class, ListenRecordActivity.class, UnlineActivity.class, LoginActivity.class,
				SettingActivity.class };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			assertEquals(opens[i].getName(), next(main).getComponent().getClassName());
		}
	}

	@Test
	public void backKeyDialogCancelsMinimisesAndQuits() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Each back press opens a fresh dialog with three buttons: the first only dismisses it,
		// the second starts the home screen without finishing, and the third finishes the
		// activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.qx_buttonId).performClick();
		assertFalse(dialog.isShowing());
		assertNull(next(main));

		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.zxh_buttonId).performClick();
		assertFalse(dialog.isShowing());
		Intent home = next(main);
		assertTrue(Intent.ACTION_MAIN.equals(home.getAction()) && home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		ShadowDialog.getLatestDialog().findViewById(R.id.qd_buttonId).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void aPlayedSessionIsOfferedAgainAtItsChapterAndTime() throws Exception {
		// Every data source reports a 600000 ms length and no preparation delay, so playback can
		// start in the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(600000, 0);
			}
		});
		launch(); // get_new_book presets application.tb
		final int bookId = ((TransmissionBean) app.tb).id;
		ArrayList<BookArticleRow> rows = new Gson().fromJson(api("act=book_detail&oprate=get_book_detail_article&id=" + bookId)
				.getJSONArray("data").toString(), new TypeToken<ArrayList<BookArticleRow>>() {
				}.getType());
		// The chapter rows of the book get_new_book chose are put into the application so the
		// service has something to play.
		app.rows.addAll(rows);
		ServiceController<SoundServer> sound = Robolectric.buildService(SoundServer.class,
				new Intent().putExtra("type", -1).putExtra("sourceType", 1)).create().startCommand(0, 1);
		sound.withIntent(new Intent().putExtra("type", 1)).startCommand(0, 2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app.play_State == SoundServer.STATE_PLAYING;
			}
		});
		// Idling 5 seconds advances the clock so the position passes 4000 ms, the lower bound
		// checked below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Destroying the service is what writes isRecord and duration to the preferences.
		sound.destroy();

		SharePrefenceUtils share = SharePrefenceUtils.getUtils();
		assertTrue(share.readBoolean("isRecord"));
		int time = share.readInt("duration");
		assertTrue(time >= 4000);
		MainActivity main = launch();
		// On the next launch the home screen starts ReverDialogActivity, which shows the book
		// name, the first chapter name and the saved time.
		Intent prompt = next(main);
		assertEquals(ReverDialogActivity.class.getName(), prompt.getComponent().getClassName());
		ReverDialogActivity dialog = Robolectric.buildActivity(ReverDialogActivity.class, prompt).setup().get();
		assertEquals(app.tb.name, ((TextView) dialog.findViewById(R.id.pop_book_name)).getText().toString());
		assertEquals("上次收听到" + rows.get(0).article_name + "-" + TimeUtils.ShowTime2(time),
				((TextView) dialog.findViewById(R.id.pop_book_time)).getText().toString());
		dialog.findViewById(R.id.popOk).performClick();
		Intent player = next(dialog);
		assertEquals(PlayControlActivity.class.getName(), player.getComponent().getClassName());
		// Confirming starts the player with isSame false and sets mark to the first chapter at the
		// saved time, for the same book.
		assertFalse(player.getBooleanExtra("isSame", true));
		assertEquals(bookId, ((TransmissionBean) app.tb).id);
		assertEquals(rows.get(0).id, app.mark.article);
		assertEquals(time, app.mark.time);
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void pushClickOpensTheBookOnlyWhenTheMessageNamesOne() throws Exception {
		UmengNotificationClickHandler click = PushAgent.getInstance(app).getNotificationClickHandler();
		click.openActivity(app, new UMessage(new JSONObject("{\"extra\":{\"id\":\"102\",\"type\":\"1\",\"bookName\":\"雾城疑案\"}}")));
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(102, detail.getIntExtra("id", 0));
		assertEquals(1, detail.getIntExtra("type", 0));
		assertEquals("雾城疑案", detail.getStringExtra("bookName"));
		// A message whose extras name no book starts nothing.
		click.openActivity(app, new UMessage(new JSONObject("{}")));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
