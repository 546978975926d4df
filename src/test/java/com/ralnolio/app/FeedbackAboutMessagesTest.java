/*
 * Drives four secondary screens under Robolectric, each built straight from an explicit intent,
 * and checks their views, toasts, focus and finishing against StubServer. The server starts once
 * per class and is reset before every test. Each test also gets a connectivity sticky broadcast
 * before it runs. After each test, helpers borrowed from MainActivityTest wait for outstanding
 * requests and clear the static singletons, so no test sees another's application. The feedback
 * tests read what the server stored back through the same api helper.
 */
package com.ralnolio.app;

import static com.ralnolio.app.MainActivityTest.api;
import static com.ralnolio.app.MainActivityTest.login;
import static com.ralnolio.app.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.ralnolio.bean.Message;
import com.ralnolio.utils.UpDateUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Feedback, About, My messages and My FM, each started from its own intent, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAboutMessagesTest {
	/**
	 * The current test's Robolectric application, fetched again in setUp; tests write its token
	 * field directly to act as a logged-in user.
	 */
	private AudioApplication app;

	@BeforeClass
	public static void startServer() throws Exception {
		// The server must be listening before any activity sends a request, and newProcess here
		// clears whatever singletons an earlier test class left behind.
		StubServer.start();
		MainActivityTest.newProcess();
	}

	@Before
	public void setUp() {
		// Reset puts the server back to its seed data, so the single stored feedback asserted
		// later can only come from this test.
		StubServer.reset();
		app = (AudioApplication) RuntimeEnvironment.getApplication();
		// Sent sticky so a receiver an activity registers later still gets the network state at
		// once.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@After
	public void newProcessNext() throws Exception {
		// Order matters: a request still in flight would otherwise post its answer after the
		// singletons it relies on were cleared.
		MainActivityTest.waitForRequests();
		MainActivityTest.newProcess();
	}

	private <T extends Activity> T start(Class<T> screen) {
		// setup() takes the activity through create, start and resume and makes it visible, so
		// focus and clicks behave as on a device.
		return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
	}

	/**
	 * Wraps isFinishing for waitFor, which idles the main looper between polls so a finish()
	 * posted from an HTTP callback is seen.
	 */
	private static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	/**
	 * Asks the server directly for the feedback stored under a token; each entry carries desc and
	 * line fields.
	 */
	private JSONArray feedback(String token) throws Exception {
		return api("act=user_info&oprate=get_user_feedback&token=" + token).getJSONArray("feedbackArr");
	}

	@Test
	public void feedbackNeedsContentAndContactThenTheServerStoresIt() throws Exception {
		IdeaActivity idea = start(IdeaActivity.class);
		assertEquals("意见反馈", ((TextView) idea.findViewById(R.id.middleText)).getText().toString());
		EditText content = (EditText) idea.findViewById(R.id.feedbackContent);
		EditText contact = (EditText) idea.findViewById(R.id.contact);
		View submit = idea.findViewById(R.id.feedback);
		// With both fields empty, the content check fires first: its toast shows, focus moves to
		// the content field, and no upload starts.
		submit.performClick();
		assertEquals("请留下意见", ShadowToast.getTextOfLatestToast());
		assertTrue(content.hasFocus());
		content.setText("音量调到50%以后还是很小");
		submit.performClick();
		assertEquals("请留下联系方式", ShadowToast.getTextOfLatestToast());
		assertTrue(contact.hasFocus());
		// No dialog at this point proves both validation failures return before the progress
		// dialog opens.
		assertNull(ShadowDialog.getLatestDialog());

		// without a token the server refuses: its message shows and the screen stays
		contact.setText("+86 139 2468 1357");
		submit.performClick();
		// The later isShowing check after the successful upload uses this same dialog object.
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("正在上传.....", ((TextView) progress.findViewById(R.id.uploadingText)).getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		});
		assertEquals("当前身份验证已过期,请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(idea.isFinishing());

		// The token is set after the screen was built, and the next click succeeds, so the
		// activity reads the token at submit time, not in onCreate.
		String token = login();
		app.token = token; // as LoginActivity keeps it
		submit.performClick();
		waitFor(finishing(idea));
		assertFalse(progress.isShowing());
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// Exactly one entry shows that the refused first attempt stored nothing.
		JSONArray sent = feedback(token);
		assertEquals(1, sent.length());
		assertEquals("音量调到50%以后还是很小", sent.getJSONObject(0).getString("desc"));
		assertEquals("+86 139 2468 1357", sent.getJSONObject(0).getString("line"));
	}

	@Test
	public void feedbackUploadIsCancelledFromTheProgressViewAndBackCloses() throws Exception {
		app.token = login();
		IdeaActivity idea = start(IdeaActivity.class);
		((EditText) idea.findViewById(R.id.feedbackContent)).setText("意见");
		((EditText) idea.findViewById(R.id.contact)).setText("me@example.com");
		// The shared client's pool is swapped for one whose only thread is already blocked on the
		// latch, so the upload queues behind it and cannot reach the server before the tap; after
		// 5 seconds the latch gives up anyway.
		AsyncHttpClient client = UpDateUtils.getAsyncClient();
		ExecutorService pool = client.getThreadPool();
		final CountDownLatch tapped = new CountDownLatch(1);
		ExecutorService held = Executors.newSingleThreadExecutor();
		held.submit(new Callable<Boolean>() { // the upload waits behind this until btnBack is tapped
			public Boolean call() throws Exception {
				return tapped.await(5, TimeUnit.SECONDS);
			}
		});
		client.setThreadPool(held);
		try {
			idea.findViewById(R.id.feedback).performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			// Back is tapped first, then the latch is released so the queued upload gets its
			// chance to run; the loop after it idles for about 2 seconds (100 rounds of 20 ms) so
			// a late success would surface.
			progress.findViewById(R.id.btnBack).performClick();
			tapped.countDown();
			assertFalse(progress.isShowing());
			for (int i = 0; i < 100; i++) { // time enough for the answer, had the upload gone on
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} finally {
			// Restoring the original pool in finally keeps later tests, which share this client,
			// from queueing on a shut-down executor.
			client.setThreadPool(pool);
			held.shutdown();
		}
		assertFalse(idea.isFinishing());
		// A success toast must not be the latest one; no toast at all also passes.
		assertFalse("感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		idea.findViewById(R.id.title_personButtonId).performClick();
		assertTrue(idea.isFinishing());
	}

	@Test
	public void aboutShowsItsTitleAndBackCloses() {
		AboutActivity about = start(AboutActivity.class);
		assertEquals(app.getString(R.string.about), ((TextView) about.findViewById(R.id.my_title)).getText().toString());
		about.findViewById(R.id.title_personButtonId).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void aSwipedMessageRowDeletesItsOwnMessage() {
		MyMessageActivity my = start(MyMessageActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("我的消息", ((TextView) my.findViewById(R.id.middleText)).getText().toString());
		ListView list = (ListView) my.findViewById(R.id.messageList);
		assertEquals(2, list.getChildCount());
		assertEquals("您的上传作品通过了审核。", ((Message) list.getItemAtPosition(0)).getMessage());
		// The second row is dragged left from x 250 through 200 and 150 to an up at 100, 20 ms
		// apart at its vertical centre: a 150-pixel swipe sent through the list as a real touch
		// would be.
		ViewGroup row = (ViewGroup) list.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		float[] xs = { 250, 200, 150, 100 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, action, xs[i], y, 0));
		}
		View menu = row.getChildAt(1);
		// Fully open means the row is scrolled by exactly its menu child's width.
		assertEquals(menu.getWidth(), row.getScrollX()); // swiped open
		ViewGroup delete = (ViewGroup) ((ViewGroup) menu).getChildAt(0);
		assertEquals("删除", ((TextView) delete.getChildAt(0)).getText().toString());
		delete.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// One row is left and it holds the first message, so the swiped second row was the one
		// removed; a scroll of 0 means it shows closed.
		assertEquals(1, list.getCount());
		assertEquals("您的上传作品通过了审核。", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
		assertEquals(0, list.getChildAt(0).getScrollX());
	}

	@Test
	public void myFmCreateButtonToastsAndBackCloses() {
		Fm_Create_FirstActivity fm = start(Fm_Create_FirstActivity.class);
		assertEquals(app.getString(R.string.MyFm), ((TextView) fm.findViewById(R.id.title_Id)).getText().toString());
		// This button only toasts; the screen stays until the title button is pressed.
		fm.findViewById(R.id.fm_create_button).performClick();
		assertEquals("下一页", ShadowToast.getTextOfLatestToast());
		assertFalse(fm.isFinishing());
		fm.findViewById(R.id.title_personButtonId).performClick();
		assertTrue(fm.isFinishing());
	}
}
