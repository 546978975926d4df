/*
 * Drives the category, scene and search screens from MainActivity against StubServer, and compares
 * what each list shows with what the server returns for the same query. Paging is tested with real
 * touch drags on the pull-to-refresh views, and pullFails sets the server down for one pull. The
 * cache is checked by editing the app's database rows: rename marks a row that comes from the
 * cache, and age makes rows older. Each test runs on a fresh server, and after it the outstanding
 * requests are waited out before newProcess resets shared state.
 */
package com.ralnolio.app;

import static com.ralnolio.app.MainActivityTest.api;
import static com.ralnolio.app.MainActivityTest.newProcess;
import static com.ralnolio.app.MainActivityTest.waitFor;
import static com.ralnolio.app.MainActivityTest.waitForRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralnolio.bean.BookDetailBean;
import com.ralnolio.bean.BookRadioDetailBean;
import com.ralnolio.bean.RadioArr;
import com.ralnolio.db.DatabaseManager;
import com.ralnolio.utils.ViewUtils;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The book, radio and scene lists and the search, opened from the home screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowseListsTest {
	/**
	 * The book-list query with no page, sort or sub-category; tests append these to ask the server
	 * directly.
	 */
	private static final String BOOKS = "act=book_info&oprate=get_book_list&booklist=20&size=15";
	private AudioApplication app;

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
		newProcess();
	}

	@After
	public void newProcessNext() throws Exception {
		waitForRequests();
		newProcess();
	}

	@Before
	public void setUp() {
		StubServer.reset();
		app = (AudioApplication) RuntimeEnvironment.getApplication();
		// Sticky, so receivers that register later still see the current network state.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** The home screen; it registers the network receiver, which reads Robolectric's mobile network. */
	private static MainActivity home() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static Intent category(MainActivity main, int position) {
		((GridView) main.findViewById(R.id.gridViewId_1)).performItemClick(null, position, position);
		return shadowOf(main).getNextStartedActivity();
	}

	/** type: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or -1 for none */
	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		// Sticky here, unlike a plain broadcast, so screens built after the change also read the
		// new state when they register.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Gives a row's title by its bean class; mixed rows use view_type 2 for a radio name and any
	 * other value for a book name.
	 */
	private static String name(Object o) {
		if (o instanceof BookDetailBean) {
			return ((BookDetailBean) o).book_name;
		}
		if (o instanceof RadioArr) {
			return ((RadioArr) o).radio_name;
		}
		BookRadioDetailBean b = (BookRadioDetailBean) o;
		return b.view_type == 2 ? b.radio_name : b.book_name;
	}

	/** names of the rows a list shows (a pull list's header row left out) */
	private static List<String> names(ListView list) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Null items are left out; per the doc comment, those are the pull list's header row.
			if (list.getAdapter().getItem(i) != null) {
				l.add(name(list.getAdapter().getItem(i)));
			}
		}
		return l;
	}

	/** names of the rows of a server answer */
	private static List<String> names(String query, String key) throws Exception {
		JSONArray a = api(query).getJSONArray(key);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			// A row holding radio_name is named by that field, and any other row by book_name.
			l.add(a.getJSONObject(i).has("radio_name") ? a.getJSONObject(i).getString("radio_name")
					: a.getJSONObject(i).getString("book_name"));
		}
		return l;
	}

	private static List<String> join(List<String> a, List<String> b) {
		List<String> l = new ArrayList<String>(a);
		l.addAll(b);
		return l;
	}

	private static void shows(final ListView list, final List<String> rows) throws Exception {
		// Polls until the names match. On timeout, the assertEquals gives a readable diff of
		// expected and shown rows in place of a bare timeout.
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return names(list).equals(rows);
				}
			});
		} catch (AssertionError e) {
			assertEquals(rows, names(list));
		}
	}

	private static ListView rows(Activity a) {
		View v = a.findViewById(R.id.item_pullListView);
		// Screens with a pull list return its inner ListView; the others use their
		// loading_ListView.
		return v != null ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) a.findViewById(R.id.loading_ListView);
	}

	/** A finger drag on a pull list: dy > 0 pulls down at the top, dy < 0 pulls up at the end. */
	private static void pull(PullToRefreshBase<?> v, int dy) {
		View inner = v.getRefreshableView();
		// Idling lets a frame lay out the rows before the list is scrolled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // a frame lays out the rows
		if (inner instanceof ListView) {
			((ListView) inner).setSelection(dy > 0 ? 0 : ((ListView) inner).getCount() - 1);
		} else {
			((ScrollView) inner).scrollTo(0, dy > 0 ? 0 : Integer.MAX_VALUE >> 2);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// The drag passes through 0, dy/2 and dy from the view's vertical middle; for dy = -300 it
		// moves up 150 px and then 300 px before lifting.
		int[] ys = { 0, dy / 2, dy, dy };
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < actions.length; i++) {
			// Events are 10 ms apart at x = 20, and each is recycled once it has been dispatched.
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], 20, v.getHeight() / 2 + ys[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** A pull while the server is down: it ends, and the page it asked for comes with the next pull. */
	private static void pullFails(final PullToRefreshBase<?> v, int dy) throws Exception {
		// The server is down only for this one pull and comes back once the refresh indicator has
		// stopped.
		StubServer.down(true);
		pull(v, dy);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !v.isRefreshing();
			}
		});
		StubServer.down(false);
	}

	/** Opens a drop-down and taps its entry of that name. */
	private void pick(Activity a, int drop, final String entry) throws Exception {
		// The drop-down opens as the application's latest PopupWindow, and its content view is the
		// ListView of entries.
		a.findViewById(drop).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		final ListView menu = (ListView) pop.getContentView();
		final int[] at = { -1 };
		waitFor(new Callable<Boolean>() { // the book screen's sub-categories come from the server
			public Boolean call() {
				// Each entry's text is read from a fresh view from the adapter; the loop doesn't
				// stop at a match, so the last equal entry is taken.
				for (int i = 0; i < menu.getAdapter().getCount(); i++) {
					if (entry.equals(((TextView) menu.getAdapter().getView(i, null, menu)).getText().toString())) {
						at[0] = i;
					}
				}
				return at[0] >= 0;
			}
		});
		// Clicking an entry must also close the popup.
		menu.performItemClick(null, at[0], at[0]);
		assertFalse(pop.isShowing());
	}

	private static void opensDetail(Activity a, ListView list, int position, int type, int id, String title) {
		// The detail intent must carry the row's type (1 book, 2 radio), its id and its title
		// under bookName.
		list.performItemClick(null, position, position);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(type, detail.getIntExtra("type", 0));
		assertEquals(id, detail.getIntExtra("id", 0));
		assertEquals(title, detail.getStringExtra("bookName"));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Renames the first cached row of a type, as the list shows it. */
	private static void rename(String table, int type, String name) {
		// offRadio and offBook each have one name column; any other table sets both. Numbered
		// parameters let ?1 bind the one name twice.
		String set = table.equals("offRadio") ? "radio_name = ?1" : table.equals("offBook") ? "book_name = ?1" : "book_name = ?1, radio_name = ?1";
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// Only the row of that type with the lowest _id is changed, which is the first cached row.
		db.execSQL("update " + table + " set " + set + " where _id = (select min(_id) from " + table + " where type = ?2)",
				new Object[] { name, type });
		DatabaseManager.getInstance().closeDatabase();
	}

	private static void age(String table, int minutes) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// savetime is moved back by minutes in ms; for example 11 minutes subtracts 660000. The
		// 60000L keeps the product a long.
		db.execSQL("update " + table + " set savetime = savetime - ?", new Object[] { minutes * 60000L });
		DatabaseManager.getInstance().closeDatabase();
	}

	@Test
	public void bookListPagesRefreshesFiltersSortsAndOpensABook() throws Exception {
		Intent open = category(home(), 0);
		BookRowsActivity a = Robolectric.buildActivity(BookRowsActivity.class, open).setup().get();
		assertEquals("有声小说", text(a, R.id.title_Id));
		final PullToRefreshListView pulls = (PullToRefreshListView) a.findViewById(R.id.item_pullListView);
		ListView list = pulls.getRefreshableView();
		List<String> all = join(names(BOOKS + "&page=1&sort=1", "bookArr"), names(BOOKS + "&page=2&sort=1", "bookArr"));
		// The category has 20 books: 15 on page 1 and 5 on page 2.
		assertEquals(20, all.size());
		shows(list, all.subList(0, 15));

		// A failed pull must not lose the page; the next pull still brings page 2.
		pullFails(pulls, -300);
		pull(pulls, -300);
		shows(list, all);
		pull(pulls, -300); // all 20 are there
		assertEquals("已经到尾部了", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(pulls.isRefreshing());
		pull(pulls, 300);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !pulls.isRefreshing();
			}
		});
		// A pull-down refresh leaves all 20 rows in place.
		assertEquals(all, names(list));

		pick(a, R.id.child_category_con, "悬疑");
		assertEquals("悬疑", text(a, R.id.child_category));
		shows(list, names(BOOKS + "&sub-category=203&page=1&sort=1", "bookArr"));
		String[] sorts = { "收听最多", "评分最高", "最新更新", "时长最长" };
		// Each label is paired with the sort value the list must send for it.
		int[] keys = { 43, 5, 1, 21 };
		for (int i = 0; i < sorts.length; i++) {
			pick(a, R.id.sort_category_con, sorts[i]);
			assertEquals(sorts[i], text(a, R.id.sort_category));
			shows(list, names(BOOKS + "&sub-category=203&page=1&sort=" + keys[i], "bookArr"));
		}
		pick(a, R.id.child_category_con, "悬疑"); // the type shown again: the sort stays
		shows(list, names(BOOKS + "&sub-category=203&page=1&sort=21", "bookArr"));
		pick(a, R.id.child_category_con, "分类");
		// Going back to all sub-categories keeps the chosen sort.
		assertEquals("时长最长", text(a, R.id.sort_category));
		shows(list, names(BOOKS + "&page=1&sort=21", "bookArr"));

		JSONObject third = api(BOOKS + "&page=1&sort=21").getJSONArray("bookArr").getJSONObject(2);
		// The third JSON row is at list position 3, because position 0 is the pull list's header.
		opensDetail(a, list, 3, 1, third.getInt("id"), third.getString("book_name"));
	}

	@Test
	public void bookListCacheIsKeptByNetworkStateAndPagesOnFromIt() throws Exception {
		MainActivity main = home(); // on a mobile network
		Intent open = category(main, 0);
		List<String> first = names(BOOKS + "&page=1&sort=1", "bookArr");
		List<String> second = names(BOOKS + "&page=2&sort=1", "bookArr");
		ActivityController<BookRowsActivity> c = Robolectric.buildActivity(BookRowsActivity.class, open).setup();
		shows(rows(c.get()), first);
		c.pause().stop().destroy();

		// Renaming the first cached row marks it: if a later screen shows the new name, its rows
		// came from the cache.
		rename("offBook", 20, "缓存里的书");
		List<String> cached = new ArrayList<String>(first);
		cached.set(0, "缓存里的书");
		// 11 minutes old falls inside the mobile limit but past the Wi-Fi one.
		age("offBook", 11);
		c = Robolectric.buildActivity(BookRowsActivity.class, open).setup(); // a mobile network keeps rows 30 minutes
		shows(rows(c.get()), cached);
		c.pause().stop().destroy();

		network(ConnectivityManager.TYPE_WIFI); // Wi-Fi keeps them 10
		c = Robolectric.buildActivity(BookRowsActivity.class, open).setup();
		// On Wi-Fi the 11-minute-old rows are refetched, so the server's names come back.
		shows(rows(c.get()), first);
		c.pause().stop().destroy();

		// The refetch saved fresh rows, so a new rename is shown at once.
		rename("offBook", 20, "缓存里的书");
		c = Robolectric.buildActivity(BookRowsActivity.class, open).setup();
		shows(rows(c.get()), cached);
		pull((PullToRefreshListView) c.get().findViewById(R.id.item_pullListView), -300); // 15 restored rows: page 2 comes next
		shows(rows(c.get()), join(cached, second));
		c.pause().stop().destroy();

		network(-1); // offline nothing expires
		age("offBook", 120);
		c = Robolectric.buildActivity(BookRowsActivity.class, open).setup();
		shows(rows(c.get()), join(cached, second));
		c.pause().stop().destroy();

		// Category 1 has nothing cached and the network is off, so the screen shows the no-network
		// text and hides its loading view.
		Intent other = category(main, 1); // nothing cached: the no-network view
		assertEquals(BookRowsActivity.class.getName(), other.getComponent().getClassName());
		final BookRowsActivity a = Robolectric.buildActivity(BookRowsActivity.class, other).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(a).getEmptyView().getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
		assertEquals(app.getString(R.string.error_NoNet), ((TextView) rows(a).getEmptyView().findViewById(R.id.non_net_id)).getText().toString());
	}

	@Test
	public void radioListPagesFiltersByTypeKeepsEachTypesCacheAndOpensARadio() throws Exception {
		Intent open = category(home(), 6);
		String radios = "act=radio_info&oprate=get_radio_list&size=15";
		List<String> films = join(names(radios + "&type=27&page=1&sort=1", "radioArr"), names(radios + "&type=27&page=2&sort=1", "radioArr"));
		assertEquals(17, films.size());
		ActivityController<RadioRowsActivity> c = Robolectric.buildActivity(RadioRowsActivity.class, open).setup();
		RadioRowsActivity a = c.get();
		assertEquals("电影", text(a, R.id.title_Id));
		shows(rows(a), films.subList(0, 15));
		c.pause().stop().destroy();

		// Renames the first cached film so later screens show it only when they read the cache.
		rename("offRadio", 27, "缓存里的电台");
		List<String> cached = new ArrayList<String>(films);
		cached.set(0, "缓存里的电台");
		c = Robolectric.buildActivity(RadioRowsActivity.class, open).setup();
		a = c.get();
		final ListView list = rows(a);
		shows(list, cached.subList(0, 15));
		PullToRefreshListView more = (PullToRefreshListView) a.findViewById(R.id.item_pullListView);
		pullFails(more, -300);
		pull(more, -300); // page 2 follows the 15 restored
		shows(list, cached);

		pick(a, R.id.child_category_con, "音乐");
		assertEquals("音乐", text(a, R.id.title_Id));
		// Choosing another type changes the title and asks the server for type 28.
		shows(list, names(radios + "&type=28&page=1&sort=1", "radioArr"));
		pick(a, R.id.sort_category_con, "收听最多");
		shows(list, names(radios + "&type=28&page=1&sort=43", "radioArr"));
		pick(a, R.id.child_category_con, "所有");
		assertEquals("所有", text(a, R.id.title_Id));
		// The all-types entry leaves type out of the query.
		List<String> every = names(radios + "&page=1&sort=43", "radioArr");
		assertEquals(15, every.size());
		shows(list, every);
		JSONObject second = api(radios + "&page=1&sort=43").getJSONArray("radioArr").getJSONObject(1);
		// The second JSON row is at list position 2 because of the header.
		opensDetail(a, list, 2, 2, second.getInt("id"), second.getString("radio_name"));
		c.pause().stop().destroy();

		// the films' cache holds films only
		shows(rows(Robolectric.buildActivity(RadioRowsActivity.class, open).setup().get()), cached);
	}

	@Test
	public void sceneListMixesBooksAndRadiosPagesSwitchesSceneAndOpensEach() throws Exception {
		MainActivity main = home();
		((View) find(main.getWindow().getDecorView(), "咖啡厅").getParent()).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		String scenes = "act=book_scene&oprate=get_scene_list&size=7";
		List<String> cafe = join(names(scenes + "&scene_id=27&page=1&sort=1", "bookArr"), names(scenes + "&scene_id=27&page=2&sort=1", "bookArr"));
		// 12 rows in pages of 7: 7 and then 5.
		assertEquals(12, cafe.size());
		ActivityController<ScenceRowsActivity> c = Robolectric.buildActivity(ScenceRowsActivity.class, open).setup();
		ScenceRowsActivity a = c.get();
		ImageView top = (ImageView) a.findViewById(R.id.scence_topImg);
		assertEquals("咖啡厅", text(a, R.id.title_Id));
		// The top picture is the resource ViewUtils gives for scene 27.
		assertEquals(ViewUtils.getImgId(27), shadowOf(top.getDrawable()).getCreatedFromResId());
		ListView list = rows(a);
		shows(list, cafe.subList(0, 7));
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) a.findViewById(R.id.scence_pullSrollView);
		pullFails(scroll, -300);
		pull(scroll, -300);
		shows(list, cafe);

		JSONArray rowsOf27 = api(scenes + "&scene_id=27&page=1&sort=1").getJSONArray("bookArr");
		// For each kind the first matching JSON row is opened; this list has no header row, so
		// JSON index and list position are the same.
		for (int kind = 1; kind <= 2; kind++) { // a book and a radio, each with its own name
			for (int i = 0; i < rowsOf27.length(); i++) {
				JSONObject row = rowsOf27.getJSONObject(i);
				if (row.getInt("view_type") == kind) {
					opensDetail(a, list, i, kind, row.getInt("id"), row.getString(kind == 1 ? "book_name" : "radio_name"));
					break;
				}
			}
		}

		pick(a, R.id.child_category_con, "浪漫");
		assertEquals("浪漫", text(a, R.id.title_Id));
		assertEquals(ViewUtils.getImgId(1), shadowOf(top.getDrawable()).getCreatedFromResId());
		shows(list, names(scenes + "&scene_id=1&page=1&sort=1", "bookArr"));
		pick(a, R.id.sort_category_con, "评分最高");
		shows(list, names(scenes + "&scene_id=1&page=1&sort=5", "bookArr"));
		c.pause().stop().destroy();

		rename("offScence", 27, "缓存里的场景");
		List<String> cached = new ArrayList<String>(cafe);
		cached.set(0, "缓存里的场景");
		shows(rows(Robolectric.buildActivity(ScenceRowsActivity.class, open).setup().get()), cached);
	}

	/**
	 * Depth-first search from v itself; returns the first TextView whose text matches, or null.
	 */
	private static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static SearchActivity search(String key) {
		// Types the key on the home screen, taps its search button, and builds the screen that
		// started.
		MainActivity main = home();
		((EditText) main.findViewById(R.id.search_editId)).setText(key);
		main.findViewById(R.id.top_search_goId).performClick();
		return Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void searchShowsThreeOfEachOpensHitsAndSearchesAgain() throws Exception {
		final SearchActivity s = search("夜");
		final ListView books = (ListView) s.findViewById(R.id.search_novelList);
		final ListView radios = (ListView) s.findViewById(R.id.search_fmList);
		// The keyword is URL-encoded as UTF-8, the same as in the query the test expects the app
		// to send.
		String q = "act=book_info&oprate=get_book_search&page=1&size=3&keywords=" + URLEncoder.encode("夜", "UTF-8");
		JSONObject answer = api(q);
		assertEquals(3, answer.getInt("bcount"));
		assertEquals(4, answer.getInt("rcount"));
		shows(books, names(q, "bookArr"));
		shows(radios, names(q, "radioArr"));
		assertEquals("3", text(s, R.id.search_novelId));
		assertEquals("4", text(s, R.id.search_fmId));
		JSONObject book = answer.getJSONArray("bookArr").getJSONObject(1);
		opensDetail(s, books, 1, 1, book.getInt("id"), book.getString("book_name"));
		JSONObject radio = answer.getJSONArray("radioArr").getJSONObject(2);
		opensDetail(s, radios, 2, 2, radio.getInt("id"), radio.getString("radio_name"));

		((EditText) s.findViewById(R.id.search_editId)).setText("无此书名");
		s.findViewById(R.id.search_goId).performClick();
		// With no hits, each list is hidden and its empty text shown.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return s.findViewById(R.id.search_novelTextViewId).getVisibility() == View.VISIBLE
						&& s.findViewById(R.id.search_fmTextViewId).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, books.getVisibility());
		assertEquals(View.GONE, radios.getVisibility());
		assertEquals("0", text(s, R.id.search_novelId));

		((EditText) s.findViewById(R.id.search_editId)).setText(""); // an empty key finds everything
		s.findViewById(R.id.search_goId).performClick();
		shows(books, names("act=book_info&oprate=get_book_search&page=1&size=3&keywords=", "bookArr"));
		assertEquals(View.VISIBLE, books.getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.search_novelTextViewId).getVisibility());
		// An empty key gives the full totals: 40 books and 32 radios, with only three radios
		// listed.
		assertEquals("40", text(s, R.id.search_novelId));
		assertEquals("32", text(s, R.id.search_fmId));
		assertEquals(3, names(radios).size());
	}

	@Test
	public void searchMoreOpensAllBooksAndAllRadiosPaged() throws Exception {
		final SearchActivity s = search("");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "32".equals(text(s, R.id.search_fmId));
			}
		});
		s.findViewById(R.id.search_answer_novel).performClick();
		SearchAnswerActivity books = Robolectric.buildActivity(SearchAnswerActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		s.findViewById(R.id.search_answer_fm).performClick();
		ActivityController<SearchFMAnswerActivity> fm = Robolectric.buildActivity(SearchFMAnswerActivity.class, shadowOf(s).getNextStartedActivity())
				.create().start().resume();
		// The radio screen is left and reopened before page 1 answers; its rows must still arrive
		// once.
		SearchFMAnswerActivity radios = fm.pause().stop().restart().start().resume().visible().get(); // left and back before page 1 came
		String[] queries = { "act=book_info&oprate=get_book_search&size=15&keywords=&page=", "act=common_info&oprate=get_radio_search&size=15&keyword=&page=" };
		Activity[] screens = { books, radios };
		String[] keys = { "bookArr", "radioArr" };
		int[] totals = { 40, 32 };
		for (int k = 0; k < 2; k++) {
			PullToRefreshListView pulls = (PullToRefreshListView) screens[k].findViewById(R.id.item_pullListView);
			List<String> all = new ArrayList<String>();
			for (int page = 1; page <= 3; page++) {
				all.addAll(names(queries[k] + page, keys[k]));
				shows(pulls.getRefreshableView(), all);
				if (page == 2) {
					// After page 2 one pull fails, and the next pull must still bring page 3.
					pullFails(pulls, -300);
				}
				// After page 3 this pull finds the end, which the end-of-list toast below
				// confirms.
				pull(pulls, -300);
			}
			assertEquals(totals[k], all.size());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals("已到尾部", ShadowToast.getTextOfLatestToast());
			assertFalse(pulls.isRefreshing());
			JSONObject row = api(queries[k] + 3).getJSONArray(keys[k]).getJSONObject(0);
			// Page 3's first row is at position 31: 30 rows from two pages plus the header.
			opensDetail(screens[k], pulls.getRefreshableView(), 31, k + 1, row.getInt("id"), row.getString(k == 0 ? "book_name" : "radio_name"));
		}
	}

	@Test
	public void offlineTheListsAndTheSearchShowTheirNoNetworkViews() throws Exception {
		MainActivity main = home();
		// The network goes off before any list screen is built.
		network(-1);
		final RadioRowsActivity radios = Robolectric.buildActivity(RadioRowsActivity.class, category(main, 6)).setup().get();
		((View) find(main.getWindow().getDecorView(), "咖啡厅").getParent()).performClick();
		ActivityController<ScenceRowsActivity> sc = Robolectric.buildActivity(ScenceRowsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		final ScenceRowsActivity scene = sc.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(radios).getEmptyView().getVisibility() == View.VISIBLE && rows(scene).getEmptyView().getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, radios.findViewById(R.id.loading).getVisibility());
		assertEquals(View.GONE, scene.findViewById(R.id.loading).getVisibility());
		pick(scene, R.id.child_category_con, "浪漫"); // offline: the empty view comes back in 2 s
		// Destroyed before the 2 s delay runs out, so the delayed update comes after the screen is
		// gone.
		sc.pause().stop().destroy(); // the user has left by then
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		SearchActivity s = search("夜");
		// Offline the search shows both no-network views and hides its loading view and book list.
		assertEquals(View.VISIBLE, s.findViewById(R.id.no_intentId).getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.no_FMId).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.loading).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.search_novelList).getVisibility());
		s.findViewById(R.id.search_goId).performClick(); // searching again offline only says so
		assertEquals(app.getString(R.string.error_NoNet), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, s.findViewById(R.id.no_intentId).getVisibility());
	}
}
