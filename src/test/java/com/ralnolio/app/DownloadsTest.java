/*
 * Drives the app's download path end to end under Robolectric: taps on the screens, or intents
 * sent straight to DownService, go through startService, and serve hands each recorded start to a
 * service built once per class. The tests then check DownLoadManager's shared queue, the downArtic
 * and downBook tables behind SQLArticOperation, the media files on disk and the server's download
 * counter. Network changes are simulated by setting the shadow ConnectivityManager's active
 * network and calling each registered receiver directly. StubServer is reset before each test, and
 * MainActivityTest.newProcess runs once before the first test and again after each one. Many
 * checks poll with waitFor because downloads and some database writes happen off the main thread.
 */
package com.ralnolio.app;

import static com.ralnolio.app.MainActivityTest.api;
import static com.ralnolio.app.MainActivityTest.login;
import static com.ralnolio.app.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.bean.TransmissionBean;
import com.ralnolio.db.DatabaseManager;
import com.ralnolio.db.SQLArticOperation;
import com.ralnolio.netmanager.DownLoadManager;
import com.ralnolio.netmanager.DownService;
import com.ralnolio.netmanager.XutlsDown;
import com.ralnolio.utils.CacheManager;
import com.ralnolio.utils.SharePrefenceUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralnolio.broadcast.NetStatusReceiver;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Downloads and the offline screen, through the app as the manifest joins it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	/**
	 * The Robolectric application; the tests read and set its tb, rows, offRows, token, articId
	 * and isLoading fields, which the screens and DownService also use.
	 */
	private AudioApplication app;
	/**
	 * Keyed by service class name; a LinkedHashMap keeps first-start order, so the After hook
	 * destroys services in the order they were created.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	private MainActivity main;
	/**
	 * Taken again in each setUp, after the previous test's newProcess.
	 */
	private SQLArticOperation so;

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
		MainActivityTest.newProcess();
	}

	@Before
	public void setUp() {
		StubServer.reset();
		app = (AudioApplication) RuntimeEnvironment.getApplication();
		// Installs a sticky connectivity intent before any screen starts, so a receiver registered
		// later can be handed it when it registers.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		so = SQLArticOperation.getManager();
		// Every media source reports a duration of 600000 ms, which is ten minutes, and no
		// preparation delay, so the player can start any chapter.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	@After
	public void newProcessNext() throws Exception {
		// Outstanding requests are waited for first; services are destroyed only after that, and
		// the fresh process comes last.
		MainActivityTest.waitForRequests();
		for (ServiceController<? extends Service> s : services.values()) {
			s.destroy();
		}
		MainActivityTest.newProcess();
	}

	/** The host's part: each service start the app asked for reaches its service, in order, on the main thread. */
	private void serve() throws Exception {
		Intent i;
		// Polls until no start is left, so a start issued from inside onStartCommand is delivered
		// by the same loop, in the order it was recorded.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			String name = i.getComponent().getClassName();
			// The first start of a class builds the service with that intent and calls create;
			// later starts reuse the same instance, as with a service that is already running.
			if (!services.containsKey(name)) {
				services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create());
			}
			// Every delivery passes flags 0 and startId 1.
			services.get(name).get().onStartCommand(i, 0, 1);
		}
	}

	/** What the system does when the network changes: the sticky broadcast reaches the registered receivers at once. */
	private void network(int type) throws Exception {
		// A negative type means no active network, so the active info becomes null; otherwise a
		// connected NetworkInfo of that type, such as TYPE_WIFI or TYPE_MOBILE, is set.
		shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// Receivers run synchronously on the test thread; serve then delivers any service starts
		// they made, for example pausing the queue.
		for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(change)) {
			r.onReceive(app, change);
		}
		serve();
	}

	/** The home screen of a signed-in listener. */
	private void home() throws Exception {
		// The token from login() is written before MainActivity is set up, so the screen starts
		// signed in.
		SharePrefenceUtils.getUtils().write("token", login()); // as LoginActivity keeps it
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** A book as the detail page leaves it open: application.tb and its chapters from the server. */
	private void open(int id) throws Exception {
		// Fills app.tb and app.rows straight from two API calls, without going through the detail
		// screen; type is fixed at 1.
		JSONObject book = api("act=book_detail&oprate=get_book_detail&id=" + id).getJSONObject("bookRow");
		app.tb.id = id;
		app.tb.name = book.getString("book_name");
		app.tb.type = 1;
		app.tb.section = book.getInt("book_section");
		// Cleared first, so rows holds exactly this book's chapters, parsed by Gson from the
		// response's data array.
		app.rows.clear();
		app.rows.addAll(new Gson().<ArrayList<BookArticleRow>> fromJson(api("act=book_detail&oprate=get_book_detail_article&id=" + id)
				.getJSONArray("data").toString(), new TypeToken<ArrayList<BookArticleRow>>() {
				}.getType()));
	}

	/** A command to DownService as the download buttons send it. */
	private void command(int type, int articId, int bookId) throws Exception {
		// Every command carries all three extras; tests pass 0 for any id the command does not
		// use.
		app.startService(new Intent(app, DownService.class).putExtra("type", type).putExtra("articId", articId).putExtra("bookId", bookId));
		serve();
	}

	/** The player on the first "猜你喜欢" book (西游记, 8 chapters) of a signed-in listener, opened from the home list and the detail page. */
	private PlayControlActivity player() throws Exception {
		home();
		ListView likes = (ListView) main.findViewById(R.id.listViewId);
		// Waits for the three recommended books before clicking the first one.
		waitFor(() -> likes.getAdapter() != null && likes.getAdapter().getCount() == 3);
		likes.performItemClick(null, 0, 0);
		// Built from the intent MainActivity recorded; the play button gets its tag once the
		// detail has loaded.
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(() -> detail.findViewById(R.id.detail_play).getTag() != null);
		detail.findViewById(R.id.detail_play).performClick();
		PlayControlActivity player = Robolectric.buildActivity(PlayControlActivity.class, shadowOf(detail).getNextStartedActivity())
				.setup().get();
		ListView rows = (ListView) player.findViewById(R.id.loading_ListView);
		// Waits for all 8 chapters, then delivers any service starts that opening the player made.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 8);
		serve();
		return player;
	}

	/** Taps the download control of a row of the player's chapter list. */
	private static BookArticleRow tapRow(PlayControlActivity player, int position) {
		ListView list = (ListView) player.findViewById(R.id.loading_ListView);
		// Builds a fresh view for the position and clicks its control; the returned item is the
		// adapter's own object, whose status the tests then poll.
		list.getAdapter().getView(position, null, list).findViewById(R.id.row_item_controal).performClick();
		return (BookArticleRow) list.getAdapter().getItem(position);
	}

	/** Swipes a row of a swipe list open and taps its "删除". */
	private static void swipeDelete(ListView list, int position) {
		// Child 1 of the row holds the swiped-in menu, and that menu's first child is the delete
		// button.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
	}

	/** The latest toast, once the main thread has shown it. */
	private static String toast() {
		// Idles the main looper first, so a toast posted from a handler is shown before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static int icon(View v, int id) {
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static File file(BookArticleRow row, String ext) {
		// Media directory, then the book name, then the chapter name plus the extension; the tests
		// expect a .temp file while a chapter downloads and a .mp3 file once it has finished.
		return new File(new File(CacheManager.getManager().getMediaFile(), row.bookName), row.article_name + ext);
	}

	private static ArrayList<XutlsDown> queue() {
		return DownLoadManager.getManager().getDownQueue();
	}

	private int downNum() throws Exception {
		// The server's count of downloads recorded for the signed-in token.
		return api("act=user_info&oprate=get_user_info&token=" + app.token).getJSONObject("userinfo").getInt("down_num");
	}

	@Test
	public void rowAndPlayerDownloadButtonsFetchAChapterIntoTheOfflineList() throws Exception {
		PlayControlActivity player = player();
		// The id is read before any tap, while app.tb still holds the book opened from the detail
		// page.
		int book = app.tb.id;
		BookArticleRow row = tapRow(player, 1);
		// Delivers the command that the row tap started.
		serve();
		assertEquals("添加成功", toast());
		// Success needs all four: the row's status, one downArtic row for the book, a listed book
		// row and a server count of 1.
		waitFor(() -> row.status == DownLoadManager.STATE_SUCCESS && so.searchOffArticByBookId("downArtic", book).size() == 1
				&& !so.searchBook().isEmpty() && downNum() == 1);
		// A finished download leaves only the .mp3 file, and the row's path, size and 100 percent
		// match that file.
		assertTrue(file(row, ".mp3").exists() && !file(row, ".temp").exists());
		assertEquals(file(row, ".mp3").getAbsolutePath(), row.loacalPath);
		assertEquals(100, row.precent);
		assertEquals(file(row, ".mp3").length(), row.totalSize);
		// The finished task leaves the queue and its row joins the application's offline list.
		assertTrue(app.offRows.contains(row) && queue().isEmpty());
		assertEquals("西游记", so.searchBook().get(0).name);
		ListView list = (ListView) player.findViewById(R.id.loading_ListView);
		assertEquals(R.drawable.down_success, icon(list.getAdapter().getView(1, null, list), R.id.row_down_Id));

		list.performItemClick(null, 0, 0); // plays chapter 1; the player's button downloads the chapter playing
		serve();
		BookArticleRow first = (BookArticleRow) list.getAdapter().getItem(0);
		// app.articId follows the chapter that is playing, so the player's button will target
		// chapter 1.
		waitFor(() -> app.articId == first.id);
		player.findViewById(R.id.play_controal_downIco).performClick();
		serve();
		// The second chapter raises the server count and the book's downArtic rows to 2.
		waitFor(() -> first.status == DownLoadManager.STATE_SUCCESS && downNum() == 2
				&& so.searchOffArticByBookId("downArtic", book).size() == 2);
		assertEquals(2, app.offRows.size());
	}

	@Test
	public void chapterListToggleDownloadsTheWholeBookAndCancelsIt() throws Exception {
		PlayControlActivity player = player();
		int book = app.tb.id;
		View all = player.findViewById(R.id.down_all);
		all.performClick();
		serve();
		// The first click queues all 8 chapters and marks the book with status 1 while it
		// downloads.
		assertEquals(8, queue().size());
		assertEquals(1, so.getBookStatus(book));
		assertEquals(R.drawable.cancel_all_selector, icon(player.findViewById(R.id.frameLayout_Id), R.id.down_all));
		// The second click cancels: the queue empties, and every chapter row, every .mp3 file and
		// the book row are removed.
		all.performClick();
		serve();
		assertTrue(queue().isEmpty());
		for (BookArticleRow row : app.rows) {
			assertFalse(so.isExist(new String[] { row.id + "", book + "" }) || file(row, ".mp3").exists());
		}
		assertFalse(so.isExist("downBook", new String[] { book + "" }));
		assertEquals(R.drawable.down_selector_bg, icon(player.findViewById(R.id.frameLayout_Id), R.id.down_all));

		// The third click downloads again, to the end; getBookTotal turns true and the book's
		// status becomes 3.
		all.performClick();
		serve();
		waitFor(() -> queue().isEmpty() && so.getBookTotal(book));
		assertEquals(3, so.getBookStatus(book));
		for (BookArticleRow row : app.rows) {
			assertTrue(file(row, ".mp3").exists());
		}
		assertEquals(8, app.offRows.size());
	}

	@Test
	public void offlineScreenListsBooksAndRunsTheQueue() throws Exception {
		PlayControlActivity player = player();
		int book = app.tb.id;
		// One chapter is finished first, so the offline screen has a book to list.
		BookArticleRow done = tapRow(player, 0);
		serve();
		waitFor(() -> done.status == DownLoadManager.STATE_SUCCESS && !so.searchBook().isEmpty());

		main.findViewById(R.id.sliding_unLinePageId).performClick(); // the menu's "离线收听"
		UnlineActivity unline = Robolectric.buildActivity(UnlineActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView books = (ListView) unline.findViewById(R.id.unline_listViewId);
		waitFor(() -> books.getAdapter() != null && books.getAdapter().getCount() == 1);
		unline.findViewById(R.id.LoadId).performClick(); // "下载中"
		waitFor(() -> unline.findViewById(R.id.allLoadId) != null);
		ListView loading = (ListView) unline.findViewById(R.id.unline_listViewId);
		// The downloading tab starts empty because the only task has already finished.
		assertEquals(0, loading.getAdapter().getCount());

		player.findViewById(R.id.down_all).performClick(); // the rest of the book
		serve();
		// Pausing straight away keeps all seven remaining tasks listed: 8 chapters minus the one
		// finished.
		unline.findViewById(R.id.allPauseId).performClick();
		serve();
		assertEquals(7, loading.getAdapter().getCount());
		// Start-all moves every task to PREPARE, and pause-all moves every task back to PAUSE.
		unline.findViewById(R.id.allLoadId).performClick();
		serve();
		for (XutlsDown d : queue()) {
			assertEquals(DownLoadManager.STATE_PREPARE, d.getRow().status);
		}
		unline.findViewById(R.id.allPauseId).performClick();
		serve();
		for (XutlsDown d : queue()) {
			assertEquals(DownLoadManager.STATE_PAUSE, d.getRow().status);
		}
		// The control of the first listed task shows the start icon while paused.
		View control = loading.getAdapter().getView(0, null, loading).findViewById(R.id.loading_controal);
		assertEquals(R.drawable.start_small, icon(control, R.id.row_item_pro_Img));
		// Chapter 0 is finished, so the head of the queue is the book's second chapter.
		BookArticleRow second = queue().get(0).getRow();
		control.performClick(); // resume
		serve();
		assertEquals(DownLoadManager.STATE_PREPARE, second.status);
		control.performClick(); // pause
		serve();
		assertEquals(DownLoadManager.STATE_PAUSE, second.status);
		// A one-element array lets the anonymous observer count redraws.
		int[] redrawn = { 0 };
		loading.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				redrawn[0]++;
			}
		});
		control.performClick(); // resume, to the end; the list redraws as DownService's status broadcast comes
		serve();
		// Once the second chapter finishes, the downloading list drops from 7 rows to 6.
		waitFor(() -> second.status == DownLoadManager.STATE_SUCCESS && loading.getAdapter().getCount() == 6);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // DownService polls every 800 ms
		assertTrue(redrawn[0] > 0);

		// A swipe delete needs no confirmation: the queue falls from 6 to 5 and the chapter's row
		// is removed.
		BookArticleRow dropped = queue().get(0).getRow();
		swipeDelete(loading, 0);
		serve();
		assertEquals(5, queue().size());
		assertFalse(so.isExist(new String[] { dropped.id + "", book + "" }));
		// Delete-all opens a dialog; only its positive button, and the main-thread work it posts,
		// empty the queue.
		unline.findViewById(R.id.allDeleteId).performClick();
		serve();
		assertEquals(5, queue().size()); // not before it is confirmed
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		serve();
		assertTrue(queue().isEmpty());
		assertEquals(0, loading.getAdapter().getCount());
		waitFor(() -> so.searchOffArticByBookId("downArtic", book).size() == 2); // written on the download's own thread

		unline.findViewById(R.id.yiLoadId).performClick(); // "已下载"
		waitFor(() -> ((ListView) unline.findViewById(R.id.unline_listViewId)).getAdapter() != null);
		ListView downloaded = (ListView) unline.findViewById(R.id.unline_listViewId);
		// The downloaded tab lists one book, the one whose two chapters have finished.
		assertEquals(book, ((TransmissionBean) downloaded.getAdapter().getItem(0)).id);
		downloaded.performItemClick(null, 0, 0);
		Intent offline = shadowOf(unline).getNextStartedActivity();
		// The offline player is opened with look_type set to TYPE_OFFLINE and lists only the two
		// finished chapters.
		assertEquals(PlayControlActivity.TYPE_OFFLINE, offline.getIntExtra("look_type", 0));
		PlayControlActivity off = Robolectric.buildActivity(PlayControlActivity.class, offline).setup().get();
		ListView chapters = (ListView) off.findViewById(R.id.fragment_swipeListView);
		waitFor(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 2);
		assertEquals("共2章", ((TextView) off.findViewById(R.id.sections_all)).getText().toString());
		assertEquals(done.id, ((BookArticleRow) chapters.getAdapter().getItem(0)).id);

		// Deleting the book here asks for confirmation, then removes its book row, its chapter
		// rows and both .mp3 files.
		swipeDelete(downloaded, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("删除成功", toast());
		assertEquals(0, downloaded.getAdapter().getCount());
		assertTrue(so.searchBook().isEmpty() && so.searchOffArticByBookId("downArtic", book).isEmpty());
		assertFalse(file(done, ".mp3").exists() || file(second, ".mp3").exists());
		// Closes the offline player that was set up.
		off.finish();
	}

	@Test
	public void losingWifiPausesDownloadsAndAnOfflineStartIsRefused() throws Exception {
		PlayControlActivity player = player();
		// Wi-Fi is set first so the whole-book download is accepted; losing all networks then
		// pauses all 8 tasks.
		network(ConnectivityManager.TYPE_WIFI);
		player.findViewById(R.id.down_all).performClick();
		serve();
		network(-1);
		assertEquals("监测当前手机无可用网络,已暂停下载任务", toast());
		assertEquals(8, queue().size());
		for (XutlsDown d : queue()) {
			assertEquals(DownLoadManager.STATE_PAUSE, d.getRow().status);
		}
		ListView list = (ListView) player.findViewById(R.id.loading_ListView);
		// A paused row shows its progress ring with the start icon.
		View paused = list.getAdapter().getView(2, null, list); // the row's ring, with the start icon
		assertEquals(View.VISIBLE, paused.findViewById(R.id.row_item_progress).getVisibility());
		assertEquals(R.drawable.start_small, icon(paused, R.id.row_item_pro_Img));
		// A tap with no network is refused with a toast, and the row stays paused.
		BookArticleRow row = tapRow(player, 2);
		serve();
		assertEquals("当前手机没有可用网络，不能下载", toast());
		assertEquals(DownLoadManager.STATE_PAUSE, row.status);

		network(ConnectivityManager.TYPE_WIFI); // Wi-Fi back restarts nothing by itself
		assertEquals(DownLoadManager.STATE_PAUSE, row.status);
		tapRow(player, 2);
		serve();
		// Only the tapped chapter runs, so 7 tasks remain in the queue.
		waitFor(() -> row.status == DownLoadManager.STATE_SUCCESS && file(row, ".mp3").exists());
		assertEquals(7, queue().size());
		// Recycling the finished row's view for a paused row must leave that row's control
		// enabled.
		View reused = list.getAdapter().getView(3, list.getAdapter().getView(2, null, list), list); // the finished row's view, scrolled to a paused one
		assertTrue(reused.findViewById(R.id.row_item_controal).isEnabled());
	}

	@Test
	public void aFailedDownloadDoesNotJoinTheOfflineListAndCanBeTriedAgain() throws Exception {
		PlayControlActivity player = player();
		int book = app.tb.id;
		BookArticleRow row = (BookArticleRow) ((ListView) player.findViewById(R.id.loading_ListView)).getAdapter().getItem(3);
		String audio = row.audio;
		// The changed audio path is a file the server does not have, so this download fails.
		row.audio = audio.replace(".mp3", "0.mp3"); // a chapter whose audio the server no longer has
		tapRow(player, 3);
		serve();
		// The error toast is polled for because the failure is reported after the request returns.
		waitFor(() -> (row.bookName + ": " + row.article_name + "下载出现错误").equals(toast()));
		assertEquals(0, row.status);
		assertTrue(queue().isEmpty() && app.offRows.isEmpty());
		assertTrue(so.searchOffArticByBookId("downArtic", book).isEmpty() && so.searchBook().isEmpty());
		assertFalse(file(row, ".mp3").exists());
		// The failure changes nothing: status 0, no queue entry, no rows, no file, and a server
		// count still at 0.
		assertEquals(0, downNum());

		row.audio = audio; // served again: the chapter downloads like any other
		tapRow(player, 3);
		serve();
		assertEquals("添加成功", toast());
		waitFor(() -> row.status == DownLoadManager.STATE_SUCCESS && file(row, ".mp3").exists() && app.offRows.contains(row));
	}

	@Test
	public void queueKeepsOneTaskAChapterAndMovesStatusesByTheRules() throws Exception {
		home();
		network(ConnectivityManager.TYPE_WIFI);
		// Opens book 101 without any screen, so commands work on app.tb and app.rows directly.
		open(101);
		BookArticleRow a = app.rows.get(0), b = app.rows.get(1), c = app.rows.get(2);
		// Adds take only an article id; id 4242 is not among the chapters, so it is refused and
		// nothing is queued.
		command(DownService.PUT_ARTIC, a.id, 0);
		command(DownService.PUT_ARTIC, b.id, 0);
		command(DownService.PUT_ARTIC, 4242, 0);
		assertTrue(ShadowToast.showedToast("添加失败,请选择需要下载章节"));
		// Pausing names the book as well, here 101.
		command(DownService.PAUSE_ARTIC, b.id, 101);
		command(DownService.PUT_ARTIC, c.id, 0);
		// Three tasks: a, b and c.
		assertEquals(3, queue().size());
		assertEquals(DownLoadManager.STATE_PAUSE, b.status);
		command(DownService.START_ALL, 0, 0); // only the paused one starts again
		assertEquals(DownLoadManager.STATE_PREPARE, b.status);
		command(DownService.PAUSE_ALL, 0, 0);
		for (BookArticleRow r : new BookArticleRow[] { a, b, c }) {
			assertEquals(DownLoadManager.STATE_PAUSE, r.status);
		}
		// With the wrong book id 102, start returns false, and so does remove; the assertion needs
		// both to be false.
		assertFalse(DownLoadManager.getManager().start(c.id, 102) || DownLoadManager.getManager().remove(c.id, 102));

		open(102); // another book: its whole-book download and its removal leave the first book's tasks
		// PUT_BOOK uses app.tb, so the queue grows by book 102's chapter count and book 102 gets
		// status 1.
		command(DownService.PUT_BOOK, 0, 0);
		assertEquals(3 + app.rows.size(), queue().size());
		assertEquals(1, so.getBookStatus(102));
		// Only book 102's tasks and its book row go; the three tasks of book 101 remain.
		command(DownService.REMOVE_BOOK, 0, 0);
		assertEquals(3, queue().size());
		assertFalse(so.isExist("downBook", new String[] { "102" }));

		// Chapter a finishes while app.tb still holds 102, and it is not added to offRows.
		command(DownService.START_ARTIC, a.id, 101); // finishes while another book is open
		waitFor(() -> a.status == DownLoadManager.STATE_SUCCESS && so.searchOffArticByBookId("downArtic", 101).size() == 1);
		assertEquals(2, queue().size());
		assertFalse(app.offRows.contains(a));
		open(101);
		command(DownService.PUT_ARTIC, a.id, 0); // the database, not the queue, tells a chapter is had
		assertEquals("添加失败,已存在任务", toast());
		assertEquals(2, queue().size());
		// Remove-all empties the queue and deletes the rows of b and c, but keeps a's finished
		// row.
		command(DownService.REMOVE_ALL, 0, 0);
		assertTrue(queue().isEmpty() && so.searchOffArticByBookId("downArtic", 101).size() == 1);
		assertFalse(so.isExist(new String[] { b.id + "", "101" }) || so.isExist(new String[] { c.id + "", "101" }));
	}

	@Test
	public void bookCountsFollowTheFinishedChapters() throws Exception {
		// Builds book 7 directly: three chapters, two with statu 6 and a .mp3 file, the third with
		// statu 3 and a .temp file.
		File dir = new File(CacheManager.getManager().getMediaFile(), "试读本");
		dir.mkdirs();
		ContentValues book = new ContentValues();
		book.put("id", 7);
		book.put("name", "试读本");
		book.put("section", 3);
		book.put("curDowntotal", 0);
		book.put("downAll", 1);
		// curDowntotal starts at 0, and searchBook lists nothing until upBookSize recounts.
		so.insertData("downBook", book);
		for (int k = 1; k <= 3; k++) {
			ContentValues chapter = new ContentValues();
			chapter.put("book_id", 7);
			chapter.put("id", 700 + k);
			chapter.put("statu", k < 3 ? 6 : 3);
			chapter.put("localPath", new File(dir, k + ".mp3").getAbsolutePath());
			so.insertData("downArtic", chapter);
			new File(dir, k + (k < 3 ? ".mp3" : ".temp")).createNewFile();
		}
		assertTrue(so.searchBook().isEmpty()); // no finished chapter counted yet
		// The recount finds 2 of 3 chapters at statu 6: the book is listed, getBookTotal is false
		// and its status is 1.
		so.upBookSize(7);
		assertEquals(1, so.searchBook().size());
		assertFalse(so.getBookTotal(7));
		assertEquals(1, so.getBookStatus(7));
		ArrayList<BookArticleRow> list = new ArrayList<BookArticleRow>();
		for (int k = 1; k <= 4; k++) {
			BookArticleRow r = new BookArticleRow();
			r.id = 700 + k;
			list.add(r);
		}
		// Copies the stored status onto rows matched by id; 704 has no stored row and keeps 0.
		so.replaceSections(list, 7);
		assertEquals(6, list.get(0).status);
		assertEquals(3, list.get(2).status);
		assertEquals(0, list.get(3).status);
		// Once the third chapter is 6 too, the recount reaches 3 of 3: total true, status 3.
		so.upStatus(703, 7, 6);
		so.upBookSize(7);
		assertTrue(so.getBookTotal(7));
		assertEquals(3, so.getBookStatus(7));

		// Deleting 701 and lowering the count leaves two downArtic rows.
		so.deleteSections(701, 7);
		so.deBookSize(7);
		assertEquals(2, so.searchOffArticByBookId("downArtic", 7).size());
		// 703 goes back to 3, so deleteOffBook keeps its row and its .temp file.
		so.upStatus(703, 7, 3);
		so.deleteOffBook(7, "试读本"); // the book row and its finished chapters go, with the .mp3 files only
		assertTrue(so.searchBook().isEmpty() && so.searchOffArticByBookId("downArtic", 7).isEmpty());
		assertTrue(so.isExist(new String[] { "703", "7" }));
		assertFalse(new File(dir, "2.mp3").exists());
		assertTrue(new File(dir, "3.temp").exists());
		// Without a book row, the status reads 0 and the total reads false.
		so.deBookSize(7);
		assertEquals(0, so.getBookStatus(7));
		assertFalse(so.getBookTotal(7));
		so.replaceSections(list, 7); // no book row now: nothing to merge
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(); // every open above was closed again
		DatabaseManager.getInstance().closeDatabase();
		assertFalse(db.isOpen());
	}

	@Test
	public void networkChangesAndTheWifiOnlySettingGateDownloads() throws Exception {
		open(101);
		// With no token, the add opens LoginActivity with type 1 instead of queueing.
		command(DownService.PUT_ARTIC, app.rows.get(0).id, 0); // no token: sign in first
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(1, login.getIntExtra("type", 0));
		home();
		// Going offline with an empty queue shows no pause toast.
		network(-1);
		assertEquals(NetStatusReceiver.NETSTATUS_INAVAILABLE, NetStatusReceiver.netStatus);
		assertFalse(ShadowToast.showedToast("监测当前手机无可用网络,已暂停下载任务")); // nothing running, nothing to pause
		open(101);
		command(DownService.PUT_ARTIC, app.rows.get(0).id, 0);
		assertEquals("当前手机没有可用网络，不能下载", toast());
		assertTrue(queue().isEmpty());

		// On mobile data, the add is accepted while the setting is off.
		network(ConnectivityManager.TYPE_MOBILE); // mobile data is used unless the setting says Wi-Fi only
		assertEquals(NetStatusReceiver.NETSTATUS_MOBILE, NetStatusReceiver.netStatus);
		command(DownService.PUT_ARTIC, app.rows.get(0).id, 0);
		assertEquals(1, queue().size());
		main.findViewById(R.id.sliding_setting).performClick();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// After the toggle, app.isLoading is true, and an add on mobile data is refused without
		// writing a row.
		setting.findViewById(R.id.setting_toggle_network).performClick();
		assertTrue(app.isLoading);
		BookArticleRow b = app.rows.get(1), c = app.rows.get(2);
		command(DownService.PUT_ARTIC, b.id, 0);
		assertTrue(ShadowToast.showedToast("检测当前为手机网络，不能下载"));
		assertFalse(so.isExist(new String[] { b.id + "", "101" }));
		// On Wi-Fi, b and c are accepted; switching to mobile data then pauses both with a toast.
		network(ConnectivityManager.TYPE_WIFI);
		command(DownService.PUT_ARTIC, b.id, 0);
		command(DownService.PUT_ARTIC, c.id, 0);
		network(ConnectivityManager.TYPE_MOBILE); // running downloads pause when Wi-Fi gives way to mobile data
		assertTrue(ShadowToast.showedToast("监测当前手机网络,已暂停下载任务"));
		assertTrue(b.status == DownLoadManager.STATE_PAUSE && c.status == DownLoadManager.STATE_PAUSE);
	}
}
