/*
 * Drives the account, login, settings, bookmark and history screens the way a user reaches them,
 * starting from MainActivity in Robolectric with StubServer answering. Each test builds
 * home(token), taps a view, takes the intent that tap started and builds that screen with open(),
 * then types, clicks, and waits with waitFor on small Callables until toasts, finishing or list
 * counts show the result. Server state is checked directly through MainActivityTest.api. The
 * server is reset before each test; after each test, outstanding requests are waited out before
 * newProcess.
 */
package com.ralnolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralnolio.app.wxapi.WXEntryActivity;
import com.ralnolio.bean.BookDetailBean;
import com.ralnolio.bean.BookRadioDetailBean;
import com.ralnolio.bean.TransmissionBean;
import com.ralnolio.netmanager.DownService;
import com.ralnolio.server.TimeService;
import com.ralnolio.utils.CacheManager;
import com.ralnolio.utils.SharePrefenceUtils;
import com.umeng.socialize.controller.UMServiceFactory;

import java.io.File;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The account and personal screens' jobs, opened from the home menu, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The running Application, cast to the app's class so tests can read and set its token,
	 * userInfo, tb, mark and setting fields directly.
	 */
	private AudioApplication app;

	/**
	 * StubServer starts once for the class, and newProcess then clears whatever an earlier test
	 * class left behind before the first test runs.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
		MainActivityTest.newProcess();
	}

	@Before
	public void setUp() {
		// The reset puts the server's accounts, marks and tokens back to their starting data, so
		// one test's writes cannot reach the next.
		StubServer.reset();
		app = (AudioApplication) RuntimeEnvironment.getApplication();
		// The connectivity broadcast is sticky and sent before any screen exists, so receivers
		// registered later still get it when they register.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@After
	public void newProcessNext() throws Exception {
		// The order matters: requests this test started are waited out first, and only then is the
		// process state reset for the next test.
		MainActivityTest.waitForRequests();
		MainActivityTest.newProcess();
	}

	/**
	 * Delegates to MainActivityTest.waitFor; the tests pass it the Callables built below, which it
	 * polls until they return true.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		MainActivityTest.waitFor(done);
	}

	/** The home screen, as a user with this token (null: none) finds it. */
	private MainActivity home(String token) throws Exception {
		// The token goes into preferences before MainActivity is built, so the screen starts as
		// that user; passing null writes no token, which is the logged-out case.
		SharePrefenceUtils.getUtils().write("token", token);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Taps a view and returns the screen the tap opened. */
	private static Intent tap(Activity a, int id) {
		// getNextStartedActivity returns null when the tap started nothing, and open then fails on
		// its first line.
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		// The class check fails with the expected screen's name rather than building an activity
		// from an intent meant for another screen.
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * A condition for waitFor that turns true once the activity has called finish.
	 */
	private static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so an equal toast shown earlier also
				// satisfies it; the register test resets ShadowToast before waiting for that
				// reason.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type means no active network (null NetworkInfo); any other value gives a
		// connected network of that ConnectivityManager type, such as TYPE_WIFI.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
		// Unlike the sticky broadcast in setUp, this one reaches only receivers already
		// registered; idling the main looper runs them before the method returns.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Swipes a list row to the left, which slides its menu in, and taps the menu's "删除". */
	private static void swipeDelete(ListView list, int position) {
		// Idling first handles anything pending, such as the answer to an earlier delete, so the
		// list has settled before the swipe.
		shadowOf(Looper.getMainLooper()).idle();
		swipeDeleteNow(list, position);
	}

	/** swipeDelete with nothing idled first, so the answer to an earlier delete still waits */
	private static void swipeDeleteNow(ListView list, int position) {
		// Child views are indexed from the first visible row, so the adapter position is shifted
		// by getFirstVisiblePosition.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Four events 50 ms apart drag from x 300 to x 20, 280 px to the left, along the row's
		// vertical centre; the MOVE to 200 starts the drag.
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, 300 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 20 }, { MotionEvent.ACTION_UP, 20 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, (int) e[0], e[1], y, 0));
		}
		// The row must have scrolled 240 px, which shows its whole menu; only then is the parent
		// of the menu's delete label clicked.
		assertEquals(240, row.getScrollX());
		((View) find(row, "删除").getParent()).performClick();
	}

	/**
	 * Depth-first in child order, checking v itself before its children; returns the first
	 * TextView whose text equals the given text, or null.
	 */
	private static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	private static Callable<Boolean> count(final ListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// A null adapter counts as not loaded, so waitFor keeps polling until rows arrive
				// and the count matches exactly.
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		};
	}

	/**
	 * An empty email is refused on the screen with a field error. A wrong password brings the
	 * server's error toast and leaves the screen open with no token. The right password finishes
	 * the screen and stores the token.
	 */
	@Test
	public void loginKeepsTokenAndUserAndTheMenuShowsTheName() throws Exception {
		MainActivity main = home(null);
		main.findViewById(R.id.sliding_logId).performClick();
		// The login screen is started for a result; its intent is kept so that result can be
		// handed back to main at the end.
		ShadowActivity.IntentForResult log = shadowOf(main).getNextStartedActivityForResult();
		LoginActivity login = open(LoginActivity.class, log.intent);
		type(login, R.id.inputpassword_Id, "123456");
		login.findViewById(R.id.submitButton).performClick();
		assertEquals("邮箱为空,请输入邮箱", ((EditText) login.findViewById(R.id.inputEmail_Id)).getError().toString());
		assertFalse(login.isFinishing());

		type(login, R.id.inputEmail_Id, "listener@example.com");
		type(login, R.id.inputpassword_Id, "wrong1");
		login.findViewById(R.id.submitButton).performClick();
		waitFor(toast("用户名或密码错误"));
		assertFalse(login.isFinishing()); // the user tries again here
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A refused login sets no token on the application.
		assertNull(app.token);

		type(login, R.id.inputpassword_Id, "123456");
		login.findViewById(R.id.submitButton).performClick();
		waitFor(finishing(login));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// The token held in memory and the one written to preferences must be the same.
		assertEquals(app.token, SharePrefenceUtils.getUtils().readString("token"));
		// The server itself is asked which account the new token belongs to.
		assertEquals("listener@example.com",
				MainActivityTest.api("act=user_info&oprate=get_user_info&token=" + app.token).getJSONObject("userinfo").getString("email"));
		assertEquals("听友小王", app.userInfo.nikename);
		// Robolectric does not pass results between activities by itself; receiveResult hands the
		// login screen's result code to main, which then shows the user's name in the menu.
		shadowOf(main).receiveResult(log.intent, shadowOf(login).getResultCode(), null);
		assertEquals("听友小王", text(main, R.id.sliding_name));
	}

	@Test
	public void socialRowRefusesUnlessTheSignInGivesAUid() throws Exception {
		LoginActivity login = open(LoginActivity.class, tap(home(null), R.id.sliding_logId));
		login.findViewById(R.id.register_qq).performClick();
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.register_weibo).performClick();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.register_douban).performClick(); // Douban's answer is not shown
		assertEquals(2, ShadowToast.shownToastCount());
		Bundle signedIn = new Bundle();
		signedIn.putString("uid", "qq-1");
		// A bundle holding a uid makes the next sign-in succeed.
		UMServiceFactory.setResult(signedIn, null);
		try {
			login.findViewById(R.id.register_qq).performClick();
			assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
		} finally {
			// Cleared in finally, so a failing assertion cannot leave the signed-in result in
			// place for later tests.
			UMServiceFactory.setResult(null, null);
		}
	}

	@Test
	public void registerOffersDomainsRefusesBadPasswordsAndLogsIn() throws Exception {
		MainActivity main = home(null);
		LoginActivity login = open(LoginActivity.class, tap(main, R.id.sliding_logId));
		RegisterActivity reg = open(RegisterActivity.class, tap(login, R.id.register_log_Id));
		// Opening the register screen finishes the login screen.
		assertTrue(login.isFinishing());
		AutoCompleteTextView email = (AutoCompleteTextView) reg.findViewById(R.id.inputEmail_Id);
		email.setText("fan@");
		ListAdapter offers = email.getAdapter();
		// Text that ends at the @ gets six domain offers, and narrowing the text to fan@16 leaves
		// one.
		assertEquals(6, offers.getCount());
		assertEquals("fan@qq.com", offers.getItem(0));
		email.setText("fan@16");
		assertEquals(1, offers.getCount());
		assertEquals("fan@163.com", offers.getItem(0));

		EditText pwd = (EditText) reg.findViewById(R.id.inputpassword_Id);
		EditText again = (EditText) reg.findViewById(R.id.inputsubPass_Id);
		// Five characters is below the minimum of six, so the password field gets an error and the
		// confirmation field is emptied.
		pwd.setText("12345");
		again.setText("12345");
		reg.findViewById(R.id.submitButton).performClick();
		assertEquals("输入密码长度小于6", pwd.getError().toString());
		assertEquals("", again.getText().toString());
		pwd.setText("123456");
		again.setText("123465");
		reg.findViewById(R.id.submitButton).performClick();
		assertEquals("输入密码不一致", again.getError().toString());
		assertFalse(reg.isFinishing());

		again.setText("123456");
		email.setText("listener@example.com");
		reg.findViewById(R.id.submitButton).performClick();
		// An email the server already holds is refused with a toast, and the screen stays open.
		waitFor(toast("注册失败,该邮箱已被注册"));
		assertFalse(reg.isFinishing());
		email.setText("fan@16");
		email.setText((String) offers.getItem(0)); // the offer picked
		reg.findViewById(R.id.submitButton).performClick();
		waitFor(finishing(reg));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("fan@163.com",
				MainActivityTest.api("act=user_info&oprate=get_user_info&token=" + app.token).getJSONObject("userinfo").getString("email"));

		main.findViewById(R.id.sliding_name).performClick(); // the new user renames at once
		// The rename popup is the application's latest PopupWindow; it closes only after the
		// server answers, which is why the test waits for it.
		final PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		((EditText) pop.getContentView().findViewById(R.id.pop_changeName)).setText("小范");
		pop.getContentView().findViewById(R.id.popOk).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !pop.isShowing();
			}
		});
		assertEquals("小范", text(main, R.id.sliding_name));
		main.findViewById(R.id.sliding_imageViewId).performClick(); // and takes a picture
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		SelectHeadPicActivity select = open(SelectHeadPicActivity.class, pick.intent);
		select.findViewById(R.id.fromCamera).performClick();
		// The camera's answer is supplied by hand: a 48 x 48 bitmap under the data extra goes to
		// the select screen, and that screen's own result is then passed on to main.
		shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
		shadowOf(main).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// Clearing earlier toasts means the wait below can only be satisfied by a toast raised
		// after the upload.
		ShadowToast.reset();
		waitFor(toast("修改成功"));
		// The avatar the server now holds for this user lies under the uploaded-media path.
		assertTrue(MainActivityTest.api("act=user_info&oprate=get_user_info&token=" + app.token).getJSONObject("userinfo")
				.getString("avatar").contains("/media/u/"));
	}

	@Test
	public void passwordRecoveryAnswersKnownAndUnknownNamesAndNeedsANetwork() throws Exception {
		LoginActivity login = open(LoginActivity.class, tap(home(null), R.id.sliding_logId));
		final SearchPassActivity search = open(SearchPassActivity.class, tap(login, R.id.forgetPass));
		network(-1);
		type(search, R.id.look_Pass_edit, "listener@example.com");
		search.findViewById(R.id.look_Pass_button).performClick();
		assertEquals("没有网络连接", ShadowToast.getTextOfLatestToast());

		network(ConnectivityManager.TYPE_WIFI);
		for (final String[] c : new String[][] { { "nobody@example.com", "该邮箱尚未注册" },
				{ "listener@example.com", "密码已发送到邮箱 listener@example.com,请查收" } }) {
			type(search, R.id.look_Pass_edit, c[0]);
			search.findViewById(R.id.look_Pass_button).performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return c[1].equals(text(search, R.id.look_Pass_status));
				}
			});
		}
	}

	@Test
	public void changePasswordRefusesAMismatchThenTheNewOneLogsIn() throws Exception {
		SettingActivity setting = open(SettingActivity.class, tap(home(MainActivityTest.login()), R.id.sliding_setting));
		ChangeKeyActivity change = open(ChangeKeyActivity.class, tap(setting, R.id.setting_changeKeyId));
		change.findViewById(R.id.changkey_OK).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(change, R.id.change_oldKeyId, "111111");
		type(change, R.id.change_newKeyId, "654321");
		type(change, R.id.change_QKeyId, "654321");
		change.findViewById(R.id.changkey_OK).performClick();
		waitFor(toast("原密码错误"));
		assertFalse(change.isFinishing());

		type(change, R.id.change_oldKeyId, "123456");
		type(change, R.id.change_newKeyId, "654321");
		type(change, R.id.change_QKeyId, "654320");
		change.findViewById(R.id.changkey_OK).performClick();
		assertEquals("输入的新密码两次不一致", ShadowToast.getTextOfLatestToast());
		// A mismatch empties the new password field, so it is typed again below.
		assertEquals("", text(change, R.id.change_newKeyId));

		type(change, R.id.change_newKeyId, "654321");
		type(change, R.id.change_QKeyId, "654321");
		change.findViewById(R.id.changkey_OK).performClick();
		waitFor(finishing(change));
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// On success the screen finishes and starts SettingActivity.
		assertEquals(SettingActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
		// The server now answers code 1 for the new password and -1 for the old one.
		assertEquals(1, MainActivityTest.api("act=user_info&oprate=login&name=listener@example.com&pwd=654321").getInt("code"));
		assertEquals(-1, MainActivityTest.api("act=user_info&oprate=login&name=listener@example.com&pwd=123456").getInt("code"));
	}

	@Test
	public void settingSwitchesOutliveARestartAndTakeEffect() throws Exception {
		String token = MainActivityTest.login();
		SettingActivity setting = open(SettingActivity.class, tap(home(token), R.id.sliding_setting));
		ToggleButton wifiOnly = (ToggleButton) setting.findViewById(R.id.setting_toggle_network);
		ToggleButton prompt = (ToggleButton) setting.findViewById(R.id.setting_toggle_bookMark);
		// For this user both toggles start off.
		assertFalse(wifiOnly.isChecked() || prompt.isChecked());
		network(ConnectivityManager.TYPE_MOBILE);
		// With Wi-Fi-only off, DownService's check passes even on a mobile network.
		assertTrue(Robolectric.buildService(DownService.class).create().get().isWifi());
		wifiOnly.performClick();
		prompt.performClick();

		// a new process: the fields start at their defaults and the host runs Application.onCreate
		MainActivityTest.newProcess();
		// The fields are set back by hand, as a fresh process would have them, so the checked
		// toggles below can only come from what onCreate loads.
		app.isLoading = app.isBookMark = false;
		app.onCreate();
		final MainActivity main = home(token);
		network(ConnectivityManager.TYPE_MOBILE);
		setting = open(SettingActivity.class, tap(main, R.id.sliding_setting));
		assertTrue(((ToggleButton) setting.findViewById(R.id.setting_toggle_network)).isChecked());
		assertTrue(((ToggleButton) setting.findViewById(R.id.setting_toggle_bookMark)).isChecked());
		// On mobile with Wi-Fi-only on, the check fails and toasts the refusal.
		assertFalse(Robolectric.buildService(DownService.class).create().get().isWifi());
		assertEquals("检测当前为手机网络，不能下载", ShadowToast.getTextOfLatestToast());

		final ListView likes = (ListView) main.findViewById(R.id.listViewId);
		// The home list of liked books holds three rows for this user.
		waitFor(count(likes, 3));
		int book = ((BookDetailBean) likes.getAdapter().getItem(0)).id;
		// The mark is saved at article book*100+2, for example 10102 for book 101, so the prompt
		// must open the bookmark screen with index 2.
		MainActivityTest.api("act=common_detail&oprate=add_common_marks&id=" + book + "&article_id=" + (book * 100 + 2)
				+ "&jp_current_time=30&token=" + token);
		likes.performItemClick(null, 0, 0);
		final DetailActivity detail = open(DetailActivity.class, shadowOf(main).getNextStartedActivity());
		final Intent[] asked = new Intent[1];
		// The detail screen starts BookMarkActivity only after its data has arrived, so the
		// condition both polls for any started activity and keeps it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (asked[0] = shadowOf(detail).getNextStartedActivity()) != null;
			}
		});
		assertEquals(BookMarkActivity.class.getName(), asked[0].getComponent().getClassName());
		assertEquals(2, asked[0].getIntExtra("index", 0));
	}

	@Test
	public void settingSleepTimerAndClearCache() throws Exception {
		MainActivity main = home(null);
		final File pictures = CacheManager.getManager().getIndividualCacheDirectory();
		// The home screen fills the cache directory with pictures; the wait for at least one file
		// gives the dialog a size above zero to show.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pictures.listFiles() != null && pictures.listFiles().length > 0;
			}
		});
		SettingActivity setting = open(SettingActivity.class, tap(main, R.id.sliding_setting));
		View times = setting.findViewById(R.id.setting_time);
		setting.findViewById(R.id.setting_time_linearId).performClick();
		assertEquals(View.VISIBLE, times.getVisibility());
		// The second choice hides the chooser and starts TimeService with type 101 and 600000 ms,
		// which is ten minutes.
		setting.findViewById(R.id.time_two).performClick();
		assertEquals(View.GONE, times.getVisibility());
		Intent timer = shadowOf(app).getNextStartedService();
		assertEquals(TimeService.class.getName(), timer.getComponent().getClassName());
		assertEquals(101, timer.getIntExtra("type", 0));
		assertEquals(600000, timer.getIntExtra("time", 0));
		// The service is driven by hand; after two seconds of looper time the label shows the
		// countdown below ten minutes.
		Robolectric.buildService(TimeService.class, timer).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("09:57", text(setting, R.id.showTimeId));
		setting.findViewById(R.id.setting_time_linearId).performClick();
		// The first choice cancels: the label resets and the service is sent a time of -1.
		setting.findViewById(R.id.time_one).performClick();
		assertEquals("--:--", text(setting, R.id.showTimeId));
		assertEquals(-1, shadowOf(app).getNextStartedService().getIntExtra("time", 0));

		// The expected text is the total size of the files in MB, formatted to two places; for
		// example 524288 bytes gives 0.50.
		long size = 0;
		for (File f : pictures.listFiles()) {
			size += f.length();
		}
		setting.findViewById(R.id.setting_deleteDataId).performClick();
		Dialog clear = ShadowDialog.getLatestDialog();
		assertEquals("当前缓存文件大小为 " + new DecimalFormat("0.00").format(size / (1024.0 * 1024)) + " MB 是否清除？",
				((TextView) clear.findViewById(R.id.messageId)).getText().toString());
		// Confirming empties the directory, shows a toast and closes the dialog.
		clear.findViewById(R.id.qd_buttonId).performClick();
		assertEquals(0, pictures.listFiles().length);
		assertEquals("清空成功", ShadowToast.getTextOfLatestToast());
		assertFalse(clear.isShowing());
	}

	@Test
	public void bookmarksListOpenThePlayerAtTheMarkAndSwipeDelete() throws Exception {
		String token = MainActivityTest.login();
		// Mark positions are saved in seconds and the app holds them in ms, so 9 becomes 9000 and
		// 75 becomes 75000.
		MainActivityTest.api("act=common_detail&oprate=add_common_marks&id=101&article_id=10101&jp_current_time=5&token=" + token);
		MainActivityTest.api("act=common_detail&oprate=add_common_marks&id=102&article_id=10203&jp_current_time=75&token=" + token);
		MainActivityTest.api("act=common_detail&oprate=add_common_marks&id=501&article_id=50102&jp_current_time=9&token=" + token);
		final MybookmarkActivity marks = open(MybookmarkActivity.class, tap(home(token), R.id.sliding_bookmark));
		final ListView list = (ListView) marks.findViewById(R.id.bookmark_pullListViewId);
		waitFor(count(list, 3));

		// The list puts the newest mark first: row 0 is radio 501, added last, and row 1 is book
		// 102.
		BookRadioDetailBean radio = (BookRadioDetailBean) list.getAdapter().getItem(0);
		list.performItemClick(null, 0, 0);
		Intent player = shadowOf(marks).getNextStartedActivity();
		assertEquals(PlayControlActivity.class.getName(), player.getComponent().getClassName());
		// A tap opens the player with look_type 1 and fills app.tb and app.mark from the row; type
		// 2 marks a radio.
		assertEquals(1, player.getIntExtra("look_type", 0));
		assertEquals(501, ((TransmissionBean) app.tb).id);
		assertEquals(radio.radio_name, app.tb.name);
		assertEquals(2, app.tb.type);
		assertEquals(50102, app.mark.article);
		assertEquals(9000, app.mark.time);
		for (boolean same : new boolean[] { false, true }) { // the second tap is on the book now held
			list.performItemClick(null, 1, 1);
			// The default passed is the opposite of the expected value, so a missing isSame extra
			// fails.
			assertEquals(same, shadowOf(marks).getNextStartedActivity().getBooleanExtra("isSame", !same));
			assertEquals(102, ((TransmissionBean) app.tb).id);
			assertEquals(75000, app.mark.time);
		}

		// Deleting row 1 removes book 102; radio 501 stays first, and the server's total drops to
		// 2.
		swipeDelete(list, 1);
		waitFor(count(list, 2));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(501, ((BookRadioDetailBean) list.getAdapter().getItem(0)).id);
		assertEquals(2, MainActivityTest.api("act=common_info&oprate=get_user_mark_log&token=" + token).getInt("total"));

		for (int p = 0; p < 2; p++) { // both rows deleted before the first answer is handled
			swipeDeleteNow(list, p);
			// The sleep lets real time pass for the first request without idling the main looper,
			// so both deletes are sent before either answer is handled.
			Thread.sleep(300);
		}
		waitFor(count(list, 0));
	}

	@Test
	public void bookmarksWithAnExpiredTokenShowTheEmptyView() throws Exception {
		final MainActivity main = home(MainActivityTest.login());
		// The name showing in the menu means user info was loaded while the token was still valid.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "听友小王".equals(text(main, R.id.sliding_name));
			}
		});
		StubServer.reset(); // the server forgets its tokens
		final MybookmarkActivity marks = open(MybookmarkActivity.class, tap(main, R.id.sliding_bookmark));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return marks.findViewById(R.id.empty).getVisibility() == View.VISIBLE;
			}
		});
		// The refused request ends in the empty text, with the loading view hidden.
		assertEquals("当前没有书签", text(marks, R.id.empty));
		assertEquals(View.GONE, marks.findViewById(R.id.mark_loading).getVisibility());

		final ListenRecordActivity record = open(ListenRecordActivity.class, tap(main, R.id.sliding_myRecordId));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return record.findViewById(R.id.record_loading).getVisibility() == View.GONE;
			}
		});
		assertEquals(View.VISIBLE, record.findViewById(R.id.no_intentId).getVisibility());
		// The history screen shows its logged-out message in the no-network view.
		assertEquals("未登录", text(record, R.id.non_net_id));
	}

	@Test
	public void listenHistoryFoldsOpensDetailAndSwipeDeletes() throws Exception {
		String token = MainActivityTest.login();
		MainActivityTest.api("act=common_detail&oprate=add_common_listen&id=103&article_id=10301&token=" + token);
		MainActivityTest.api("act=common_detail&oprate=add_common_listen&id=101&article_id=10101&token=" + token);
		MainActivityTest.api("act=common_detail&oprate=add_common_listen&id=502&article_id=50201&token=" + token);
		ListenRecordActivity record = open(ListenRecordActivity.class, tap(home(token), R.id.sliding_myRecordId));
		ListView today = (ListView) record.findViewById(R.id.record_today_exlistId);
		// The three entries are today's; the month and week lists load empty.
		waitFor(count(today, 3));
		waitFor(count((ListView) record.findViewById(R.id.record_month_exlistId), 0));
		waitFor(count((ListView) record.findViewById(R.id.record_week_exlistId), 0));
		View todaySon = record.findViewById(R.id.today_sonId);
		// The today section is sized for three rows of 110 dp; at density 1.0 that is 330 px.
		assertEquals((int) (record.getResources().getDisplayMetrics().density * 110 * 3), todaySon.getLayoutParams().height);

		// Each entry holds the header to tap, the section it folds, its arrow, and the section's
		// visibility after the first tap.
		int[][] folds = { { R.id.today_layoutId, R.id.today_sonId, R.id.record_today_imageId, View.VISIBLE },
				{ R.id.week_layoutId, R.id.week_sonId, R.id.record_week_imageId, View.VISIBLE },
				{ R.id.month_layoutId, R.id.month_sonId, R.id.record_month_imageId, View.GONE } };
		for (int[] f : folds) {
			for (int tap = 0; tap < 2; tap++) {
				record.findViewById(f[0]).performClick();
				// Worked for today: tap 0 gives true == true, so shown, and tap 1 gives true ==
				// false, so hidden. For month the order is reversed, hidden and then shown. The
				// arrow resource follows the same value.
				boolean shown = (f[3] == View.VISIBLE) == (tap == 0);
				assertEquals(shown ? View.VISIBLE : View.GONE, record.findViewById(f[1]).getVisibility());
				ImageView arrow = (ImageView) record.findViewById(f[2]);
				assertEquals(shown ? R.drawable.record_up : R.drawable.record_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());
			}
		}

		for (int i = 0; i < 2; i++) {
			BookRadioDetailBean bean = (BookRadioDetailBean) today.getAdapter().getItem(i);
			// Row 0 is radio 502, the last one listened to, opened with type 2 and its radio name;
			// row 1 is book 101, opened with type 1 and its book name.
			today.performItemClick(null, i, i);
			Intent detail = shadowOf(record).getNextStartedActivity();
			assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals(bean.id, detail.getIntExtra("id", 0));
			assertEquals(i == 0 ? 2 : 1, detail.getIntExtra("type", 0));
			assertEquals(i == 0 ? bean.radio_name : bean.book_name, detail.getStringExtra("bookName"));
		}

		// The two taps above left today folded; this tap opens it again so its rows are laid out
		// for the swipe.
		record.findViewById(R.id.today_layoutId).performClick();
		swipeDelete(today, 0);
		waitFor(count(today, 2));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(101, ((BookRadioDetailBean) today.getAdapter().getItem(0)).id);
		// The server's listen log for time=1 now counts 2.
		assertEquals(2, MainActivityTest.api("act=common_info&oprate=get_user_listen_log&time=1&token=" + token).getInt("total"));

		for (int p = 0; p < 2; p++) { // both rows deleted before the first answer is handled
			swipeDeleteNow(today, p);
			Thread.sleep(300);
		}
		waitFor(count(today, 0));
	}

	@Test
	public void weChatRequestBringsUpTheAppAndAnAppExtendMessageShowsItsExtInfo() throws Exception {
		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("request", "get"))
				.setup().get();
		Intent launch = shadowOf(wx).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue(wx.isFinishing());

		Intent show = new Intent().putExtra("request", "show");
		Robolectric.buildActivity(WXEntryActivity.class, show).setup();
		assertEquals(0, ShadowToast.shownToastCount()); // no app-extend object: nothing to show
		show.putExtra("extInfo", "book=102");
		// With extInfo set, the activity toasts that text and starts nothing.
		wx = Robolectric.buildActivity(WXEntryActivity.class, show).setup().get();
		assertEquals("book=102", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(wx).getNextStartedActivity());
	}
}
