/*
 * Drives the detail page, the bookmark prompt, the comment list and comment publishing through
 * Robolectric against StubServer, checking each screen against the answer the same server gives
 * through api(). The tests share state through AudioApplication fields (tb, token, isBookMark,
 * mark, rows, play_State), which carry over from one activity to the next within a test.
 * Robolectric only records the activities a screen asks to start, so a test reads the intent with
 * next() and builds the following screen itself, feeding back results with receiveResult where the
 * code waits for one. Each test starts from a reset server and ends by waiting for requests before
 * newProcess.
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
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.bean.BookDetailBean;
import com.ralnolio.bean.CommentArr;
import com.ralnolio.bean.TransmissionBean;
import com.ralnolio.sound.SoundServer;
import com.ralnolio.utils.SharePrefenceUtils;
import com.ralnolio.utils.TimeUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The detail page, the bookmark prompt, the comment list and publishing, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DetailCommentsTest {
	/**
	 * Read again in every setUp, because the previous test ended with newProcess.
	 */
	private AudioApplication app;

	@BeforeClass
	public static void startServer() throws Exception {
		// The server is started once for the class, and newProcess gives the first test the same
		// fresh start that @After gives the later ones.
		StubServer.start();
		newProcess();
	}

	@After
	public void newProcessNext() throws Exception {
		// Waiting first means requests this test started have ended before the process is
		// replaced, so none of them lands in the next test.
		waitForRequests();
		newProcess();
	}

	@Before
	public void setUp() {
		// Without the reset, data written by earlier tests would still be there. For example, the
		// comment published on book 101 would make that list start at 13 instead of 12.
		StubServer.reset();
		app = (AudioApplication) RuntimeEnvironment.getApplication();
		// The broadcast is sticky, so receivers the app registers later still learn the network
		// state.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * setup() runs create, start and resume. The wait ends once the home list shows 3 rows, the
	 * count StubServer's home answer gives, which makes items 0 and 1 safe to use.
	 */
	private MainActivity launch() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.listViewId);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 3;
			}
		});
		return main;
	}

	/**
	 * The intent a push click on a message naming this book or radio starts, after the app was started
	 * and quit: its process and the network state it learnt live on, its home screen is gone.
	 */
	private Intent push(int id, int type) throws Exception {
		// A home screen is built and torn down first, so the process has been through a start and
		// a quit before the push arrives.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		// The id and type go into the message's extra JSON as strings. The click handler turns
		// them into the intent that opens the page.
		PushAgent.getInstance(app).getNotificationClickHandler().openActivity(app,
				new UMessage(new JSONObject("{\"extra\":{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"bookName\":\"N\"}}")));
		return shadowOf(app).getNextStartedActivity();
	}

	/** The detail page of the intent, once its answer is shown. */
	private DetailActivity detail(Intent open) throws Exception {
		// The queue of started activities is cleared so that a later next() on this page returns
		// only what the page itself starts.
		shadowOf(app).clearNextStartedActivities();
		final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
		final LinearLayout people = (LinearLayout) detail.findViewById(R.id.player_main_broadlayout);
		// A first presenter row in this layout is taken as the sign that the detail answer has
		// been rendered.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return people.getChildCount() > 0;
			}
		});
		return detail;
	}

	private static Intent next(Activity activity) {
		// Returns the oldest recorded start and removes it from the queue, or null if nothing was
		// started.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void back(Activity a) {
		// Calls onKeyDown directly, so the page's own back handling is what runs.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Moves a rating bar by half stars with the arrow keys, as a user does. */
	private static void rate(Activity a, int id, int halfStars) {
		RatingBar bar = (RatingBar) a.findViewById(id);
		// A negative count presses left, so rate(a, id, 1) followed by rate(a, id, -1) leaves the
		// bar where it began.
		int key = halfStars < 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		// Each step is a full press, down then up, as a hardware key gives.
		for (int i = 0; i < Math.abs(halfStars); i++) {
			bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
	}

	@Test
	public void aBookFromTheHomeListShowsItsDetailFoldsItsTextAndPlays() throws Exception {
		MainActivity main = launch();
		ListView list = (ListView) main.findViewById(R.id.listViewId);
		BookDetailBean like = (BookDetailBean) list.getAdapter().getItem(0);
		list.performItemClick(null, 0, 0);
		Intent open = next(main);
		final DetailActivity detail = detail(open);
		JSONObject data = api("act=book_detail&oprate=get_book_detail&id=" + like.id);
		JSONObject row = data.getJSONObject("bookRow");
		assertEquals(like.book_name, text(detail, R.id.title_Id));
		assertEquals(row.getJSONArray("boyin_arr").getJSONObject(0).getString("author_name"),
				((TextView) ((LinearLayout) detail.findViewById(R.id.player_main_broadlayout)).getChildAt(0)
						.findViewById(R.id.author_title)).getText().toString());
		final ImageView pic = (ImageView) detail.findViewById(R.id.detail_Img);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A drawable not created from a resource id (-1) means the picture came from the
				// network rather than a placeholder resource.
				return pic.getDrawable() != null && shadowOf(pic.getDrawable()).getCreatedFromResId() == -1;
			}
		});
		// The server has no comments for this book, so the empty view must be the one shown.
		assertEquals(0, data.getJSONArray("commentArr").length());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.empty).getVisibility());

		// the description unfolds and folds again
		TextView shortText = (TextView) detail.findViewById(R.id.player_main_text);
		TextView fullText = (TextView) detail.findViewById(R.id.player_main_allText);
		ImageView arrow = (ImageView) detail.findViewById(R.id.arrow);
		assertEquals(row.getString("book_desc"), shortText.getText().toString());
		detail.findViewById(R.id.play_text_contain).performClick();
		assertTrue(shortText.getVisibility() == View.GONE && fullText.getVisibility() == View.VISIBLE);
		assertEquals(row.getString("book_desc"), fullText.getText().toString());
		assertEquals(R.drawable.arrow_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());
		detail.findViewById(R.id.play_text_contain).performClick();
		assertTrue(shortText.getVisibility() == View.VISIBLE && fullText.getVisibility() == View.GONE);
		assertEquals(R.drawable.arrow_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());

		// play hands the book to the player; the same book again is "the same"
		boolean loaded = ((TransmissionBean) app.tb).id == like.id;
		View play = detail.findViewById(R.id.detail_play);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		Intent player = next(detail);
		assertEquals(PlayControlActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(loaded, player.getBooleanExtra("isSame", true));
		assertEquals(like.id, ((TransmissionBean) app.tb).id);
		assertEquals(row.getString("book_name"), app.tb.name);
		assertEquals(row.getString("book_pic"), app.tb.pic);
		assertEquals(row.getInt("book_section"), app.tb.section);
		assertEquals(row.getString("author_name"), app.tb.authorName);
		assertEquals(row.getDouble("book_score"), app.tb.score, 0.001);
		assertEquals(row.getString("book_desc"), app.tb.desc);
		assertEquals(1, app.tb.type);
		// A second page opened with the same intent finds app.tb already holding this book. Its
		// default of false means isSame must be present and true.
		DetailActivity again = detail(open);
		again.findViewById(R.id.detail_play).performClick();
		assertTrue(next(again).getBooleanExtra("isSame", false));

		// opened from the running home screen, back only closes the page
		back(detail);
		// The page finishes and starts nothing, since the home screen is still running.
		assertTrue(detail.isFinishing());
		assertNull(next(detail));
	}

	@Test
	public void aRadioFromAPushShowsItsPresenterAsksForACommentAndBackGoesHome() throws Exception {
		// Type 2 selects the radio request, radio_detail, and its radioRow answer.
		Intent open = push(502, 2); // a radio with no comments yet
		DetailActivity detail = detail(open);
		JSONObject row = api("act=radio_detail&oprate=get_radio_detail&id=502").getJSONObject("radioRow");
		assertEquals(row.getString("radio_desc"), text(detail, R.id.player_main_text));
		assertEquals(row.getJSONArray("author_arr").getJSONObject(0).getString("author_name"),
				((TextView) detail.findViewById(R.id.author_title)).getText().toString());
		TextView empty = (TextView) detail.findViewById(R.id.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		// With no token, the empty view leads to login. Once app.token is set, the same tap opens
		// publishing for this id and type.
		empty.performClick();
		assertEquals(LoginActivity.class.getName(), next(detail).getComponent().getClassName());
		app.token = login(); // as LoginActivity keeps it
		empty.performClick();
		Intent publish = next(detail);
		assertEquals(PublishCommentActivity.class.getName(), publish.getComponent().getClassName());
		assertEquals(502, publish.getIntExtra("id", 0));
		assertEquals(2, publish.getIntExtra("type", 0));

		detail.findViewById(R.id.detail_play).performClick();
		assertEquals(PlayControlActivity.class.getName(), next(detail).getComponent().getClassName());
		assertEquals(502, ((TransmissionBean) app.tb).id);
		assertEquals(row.getString("radio_name"), app.tb.name);
		assertEquals(2, app.tb.type);

		// the app was started on this page: back opens the home screen
		back(detail);
		Intent home = next(detail);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The default of true means the extra must be present and set to false.
		assertFalse(home.getBooleanExtra("as", true));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void theBookmarkPromptAsksWhenSwitchedOnResumesAtTheMarkAndStopsWhenDeclined() throws Exception {
		// The token is written to preferences before launch, so the app is logged in from its
		// start.
		String token = login();
		SharePrefenceUtils.getUtils().write("token", token); // as LoginActivity keeps it
		MainActivity main = launch();
		ListView list = (ListView) main.findViewById(R.id.listViewId);
		int id = ((BookDetailBean) list.getAdapter().getItem(0)).id;
		// The mark sits on article id*100+3 at 95 seconds. The prompt shows it as the third
		// chapter, and app.mark.time holds it as 95000 milliseconds.
		api("act=common_info&oprate=add_common_marks&token=" + token + "&id=" + id + "&article_id=" + (id * 100 + 3)
				+ "&jp_current_time=95");
		list.performItemClick(null, 0, 0);
		Intent open = next(main);
		// The bookmark setting starts switched off, so no page waits on a prompt.
		assertNull(shadowOf(detail(open)).getNextStartedActivityForResult()); // the prompt is switched off

		main.findViewById(R.id.sliding_setting).performClick();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, next(main)).setup().get();
		// Tapping the setting's toggle switches the prompt on for later detail pages.
		setting.findViewById(R.id.setting_toggle_bookMark).performClick();
		assertTrue(app.isBookMark);

		DetailActivity detail = detail(open);
		ShadowActivity.IntentForResult ask = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(BookMarkActivity.class.getName(), ask.intent.getComponent().getClassName());
		BookMarkActivity prompt = Robolectric.buildActivity(BookMarkActivity.class, ask.intent).setup().get();
		assertEquals("上次收听到第3章 " + TimeUtils.ShowTime2(95000), text(prompt, R.id.mark_content));
		prompt.findViewById(R.id.popOk).performClick();
		assertTrue(prompt.isFinishing());
		// Hands the prompt's result code and intent to the detail page, as Android would through
		// onActivityResult. Accepting opens the player at the mark.
		shadowOf(detail).receiveResult(ask.intent, shadowOf(prompt).getResultCode(), shadowOf(prompt).getResultIntent());
		assertEquals(PlayControlActivity.class.getName(), next(detail).getComponent().getClassName());
		assertEquals(id, ((TransmissionBean) app.tb).id);
		assertEquals(id * 100 + 3, app.mark.article);
		assertEquals(95000, app.mark.time);

		detail = detail(open);
		ask = shadowOf(detail).getNextStartedActivityForResult();
		prompt = Robolectric.buildActivity(BookMarkActivity.class, ask.intent).setup().get();
		prompt.findViewById(R.id.pop_cancle).performClick();
		// Cleared before the result is delivered, so the null that follows shows that declining
		// starts nothing.
		shadowOf(app).clearNextStartedActivities();
		shadowOf(detail).receiveResult(ask.intent, shadowOf(prompt).getResultCode(), shadowOf(prompt).getResultIntent());
		assertNull(next(detail));
		// A fresh page does not ask again, so declining is remembered beyond one page.
		assertNull(shadowOf(detail(open)).getNextStartedActivityForResult()); // declined: no more asking
	}

	@Test
	public void whileABookPlaysThePromptWaitsAndThatBooksPageHidesPlay() throws Exception {
		// Every source reports a 600000 ms duration with no preparation delay, so
		// ShadowMediaPlayer can prepare any address the service gives it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		String token = login();
		SharePrefenceUtils.getUtils().write("token", token); // as LoginActivity keeps it
		MainActivity main = launch();
		main.findViewById(R.id.sliding_setting).performClick();
		Robolectric.buildActivity(SettingActivity.class, next(main)).setup().get().findViewById(R.id.setting_toggle_bookMark)
				.performClick();
		ListView list = (ListView) main.findViewById(R.id.listViewId);
		int playing = ((BookDetailBean) list.getAdapter().getItem(0)).id;
		// Both books get a mark, so both pages would have a reason to prompt if nothing held it
		// back.
		for (int id : new int[] { playing, ((BookDetailBean) list.getAdapter().getItem(1)).id }) {
			api("act=common_info&oprate=add_common_marks&token=" + token + "&id=" + id + "&article_id=" + (id * 100 + 1)
					+ "&jp_current_time=30");
		}
		list.performItemClick(null, 0, 0);
		Intent open = next(main);
		detail(open).findViewById(R.id.detail_play).performClick(); // the player plays what the page hands it
		// The sound service is driven directly here rather than through the player page, so its
		// chapter list is filled from the server's article list for the playing book.
		app.rows.addAll(new Gson().<ArrayList<BookArticleRow>> fromJson(api("act=book_detail&oprate=get_book_detail_article&id="
				+ playing).getJSONArray("data").toString(), new TypeToken<ArrayList<BookArticleRow>>() {
				}.getType()));
		ServiceController<SoundServer> sound = Robolectric.buildService(SoundServer.class,
				new Intent().putExtra("type", -1).putExtra("sourceType", 1)).create().startCommand(0, 1);
		// Two commands are sent in this order, the second after create. The test then waits until
		// app.play_State reports STATE_PLAYING.
		sound.withIntent(new Intent().putExtra("type", 1)).startCommand(0, 2);
		waitFor(() -> app.play_State == SoundServer.STATE_PLAYING);

		DetailActivity same = detail(open);
		assertNull(shadowOf(same).getNextStartedActivityForResult()); // no prompt while the player plays
		// The playing book's page hides play. A different book's page keeps play visible, yet
		// still does not prompt while playback runs.
		assertEquals(View.GONE, same.findViewById(R.id.detail_play).getVisibility());
		list.performItemClick(null, 1, 1);
		DetailActivity other = detail(next(main));
		assertNull(shadowOf(other).getNextStartedActivityForResult());
		assertEquals(View.VISIBLE, other.findViewById(R.id.detail_play).getVisibility());
		// Destroying the service ends playback before newProcess.
		sound.destroy();
	}

	/** Comment ids shown, in order. */
	private static List<Integer> shown(PullToRefreshListView pull) {
		List<Integer> ids = new ArrayList<Integer>();
		ListAdapter shown = pull.getRefreshableView().getAdapter();
		// Row 0 is the pull-to-refresh header, hence the start at 1. A null adapter gives an empty
		// list.
		for (int i = 1; shown != null && i < shown.getCount(); i++) { // after the list's header row
			ids.add(((CommentArr) shown.getItem(i)).id);
		}
		return ids;
	}

	private static List<Integer> server(String query, int n) throws Exception {
		// Page 1 with size n returns the first n ids in server order. With n = 12 it spans what
		// the app loads as a page of 10 plus a page of 2.
		JSONArray a = api("act=book_detail&oprate=get_book_detail_comment&page=1&size=" + n + "&" + query).getJSONArray("commentArr");
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < a.length(); i++) {
			ids.add(a.getJSONObject(i).getInt("id"));
		}
		return ids;
	}

	private static void waitRows(final PullToRefreshListView pull, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for both the count and the end of refreshing, so the next pull is not
				// swallowed by one still running.
				return shown(pull).size() == n && !pull.isRefreshing();
			}
		});
	}

	/** A finger drag up over the list scrolled to its end loads more. */
	private static void pullUp(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		// The pull only counts when the list is scrolled to its end, and a laid-out frame is
		// needed before the touches.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays the list out
		float x = pull.getWidth() / 2f, y = pull.getHeight() / 2f;
		// The drag goes 200 dp upward. At density 1 that is -200 px, split into two moves of -100
		// px each, 50 ms apart.
		float dy = -200 * pull.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] at = { y, y + dy / 2, y + dy, y + dy };
		for (int i = 0; i < actions.length; i++) {
			// All four events share the down time t, so they form one gesture.
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], x, at[i], 0);
			pull.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void commentsPageSortFromPageOneAndShowANewComment() throws Exception {
		// Book 101 has 12 comments on the server.
		DetailActivity detail = detail(push(101, 1)); // a book with 12 comments
		ListView preview = (ListView) detail.findViewById(R.id.play_comment);
		JSONArray first = api("act=book_detail&oprate=get_book_detail&id=101").getJSONArray("commentArr");
		// The detail page previews only 3 comments, matching the first entries of the detail
		// answer's commentArr.
		assertEquals(3, preview.getAdapter().getCount());
		assertEquals(first.getJSONObject(2).getString("com_content"), ((CommentArr) preview.getAdapter().getItem(2)).com_content);
		preview.performItemClick(null, 0, 0);
		Intent open = next(detail);
		assertEquals(CommentActivity.class.getName(), open.getComponent().getClassName());
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) comments.findViewById(R.id.item_pullListView);
		// Sort 4 is the list's starting order. The first load shows 10 rows and a pull brings the
		// last 2.
		waitRows(pull, 10);
		assertEquals(server("id=101&type=1&sort=4", 10), shown(pull));
		pullUp(pull);
		waitRows(pull, 12);
		assertEquals(server("id=101&type=1&sort=4", 12), shown(pull));
		pullUp(pull);
		// With all 12 shown, a third pull only toasts that the end has been reached.
		assertEquals("已经到尾部了", ShadowToast.getTextOfLatestToast());
		// Lets main-thread work delayed after that pull run before the next step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// The first tap needs a login. With a token, the second opens publishing for a result.
		comments.findViewById(R.id.comment_publishButtonId).performClick();
		assertEquals(LoginActivity.class.getName(), next(comments).getComponent().getClassName());
		app.token = login(); // as LoginActivity keeps it
		comments.findViewById(R.id.comment_publishButtonId).performClick();
		ShadowActivity.IntentForResult write = shadowOf(comments).getNextStartedActivityForResult();
		PublishCommentActivity publish = Robolectric.buildActivity(PublishCommentActivity.class, write.intent).setup().get();
		((EditText) publish.findViewById(R.id.commnet_textViewId)).setText("一口气听完了");
		publish.findViewById(R.id.comment_submitId).performClick();
		waitFor(() -> publish.isFinishing());
		shadowOf(comments).receiveResult(write.intent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
		waitRows(pull, 13);
		assertEquals(server("id=101&type=1&sort=4", 13), shown(pull));
		// Item 1, the first row after the header, is the new comment, so under sort 4 it comes
		// first.
		assertEquals("一口气听完了", ((CommentArr) pull.getRefreshableView().getAdapter().getItem(1)).com_content);

		// a sort starts again from page 1, in the server's order
		comments.findViewById(R.id.top_comment_goId).performClick();
		comments.findViewById(R.id.anneirongId).performClick();
		waitRows(pull, 10);
		assertEquals(server("id=101&type=1&sort=1", 10), shown(pull));
		// While the server is down, the pull ends with the no-network view shown. The next pull
		// after recovery fetches that same page, reaching 13.
		StubServer.down(true); // a failed pull ends with the error, its page comes with the next
		pullUp(pull);
		waitFor(() -> !pull.isRefreshing());
		assertEquals(View.VISIBLE, comments.findViewById(R.id.no_intentId).getVisibility());
		StubServer.down(false);
		pullUp(pull);
		waitRows(pull, 13);
		assertEquals(server("id=101&type=1&sort=1", 13), shown(pull));
	}

	@Test
	public void publishSendsTheRatingsAndTextWithTheTokenAndRefusesWhatTheCodeRefuses() throws Exception {
		// Uses the radio from the push with no comments, so the published comment is the only one.
		DetailActivity detail = detail(push(502, 2));
		String token = login();
		app.token = token; // as LoginActivity keeps it
		detail.findViewById(R.id.empty).performClick();
		final PublishCommentActivity publish = Robolectric.buildActivity(PublishCommentActivity.class, next(detail)).setup().get();
		View submit = publish.findViewById(R.id.comment_submitId);
		// Text is checked before ratings, so an empty form gets the fill-in toast first.
		submit.performClick();
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.commnet_textViewId)).setText("深夜电台 陪我入睡");
		rate(publish, R.id.c_speak_ratingbar, 7);
		rate(publish, R.id.c_summary_ratingbar, 10);
		rate(publish, R.id.c_design_ratingbar, 1);
		// The design bar goes one step right and one back, ending unrated, so the submit that
		// follows is refused for the missing rating.
		rate(publish, R.id.c_design_ratingbar, -1);
		submit.performClick();
		assertEquals("请先评分", ShadowToast.getTextOfLatestToast());
		rate(publish, R.id.c_design_ratingbar, 8);

		// With the token rejected, the page shows the expiry toast and stays open. The same form
		// then succeeds with the real token.
		app.token = "expired";
		submit.performClick();
		waitFor(() -> "当前身份验证已过期,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(publish.isFinishing());
		app.token = token;
		submit.performClick();
		waitFor(() -> publish.isFinishing());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// RESULT_OK is what lets a calling comment list reload, as in the test above.
		assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
		JSONObject c = api("act=book_detail&oprate=get_book_detail_comment&id=502&type=5").getJSONArray("commentArr").getJSONObject(0);
		assertEquals("深夜电台 陪我入睡", c.getString("com_content"));
		JSONArray s = c.getJSONArray("socres"); // 1 内容 (summary bar), 2 播音 (speaker bar), 3 编排 (design bar)
		// The server returns the scores in its own order (summary, speaker, design), not in the
		// order the bars were set, so 10, 7, 8.
		assertEquals(10, s.getJSONObject(0).getInt("score"));
		assertEquals(7, s.getJSONObject(1).getInt("score"));
		assertEquals(8, s.getJSONObject(2).getInt("score"));
		assertEquals("听友小王", c.getString("user_name"));
	}
}
