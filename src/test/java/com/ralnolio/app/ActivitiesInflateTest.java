/*
 * Starts each screen in the list through Robolectric's full setup, using one intent that carries
 * id, type, name, bookName and key extras. If any lifecycle step throws, the test fails with that
 * screen's simple name. StubServer answers whatever requests the screens send, and after the test
 * those requests are waited out before the process state is reset.
 */
package com.ralnolio.app;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.ralnolio.bean.UserInfo;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Every screen of the main version starts from its intent and finds the views it looks up. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesInflateTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@After
	public void newProcessNext() throws Exception {
		MainActivityTest.waitForRequests();
		MainActivityTest.newProcess();
	}

	/**
	 * Only the classes in this array are started by the test.
	 */
	@SuppressWarnings("unchecked")
	private static final Class<? extends Activity>[] SCREENS = new Class[] { MainActivity.class,
			BookMarkActivity.class, BookRowsActivity.class, ChangeKeyActivity.class, CommentActivity.class,
			DetailActivity.class, Fm_Create_FirstActivity.class, ListenRecordActivity.class,
			LoginActivity.class, MybookmarkActivity.class, PlayControlActivity.class,
			PublishCommentActivity.class, RadioRowsActivity.class, RegisterActivity.class,
			ReverDialogActivity.class, ScenceRowsActivity.class, SearchActivity.class,
			SearchAnswerActivity.class, SearchFMAnswerActivity.class, SearchPassActivity.class,
			SelectHeadPicActivity.class, SelectPicActivity.class, SettingActivity.class, UnlineActivity.class, AboutActivity.class,
			ChapterListActivity.class, FileManagerActivity.class, Fm_Create_Audio_Activity.class,
			Fm_Create_Radio_Activity.class, Fm_HomeActivity.class, Fm_RadioAu_Activity.class,
			Fm_Record_Activity.class, IdeaActivity.class, MyMessageActivity.class, NewPlayControalActivity.class };

	@Test
	public void everyScreenStarts() {
		((AudioApplication) RuntimeEnvironment.getApplication()).userInfo = new UserInfo(); // the chapter list shows its name
		for (Class<? extends Activity> screen : SCREENS) {
			// Every screen gets the same extras: book 101, type 1, and "x" for each text extra.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
					.putExtra("id", 101).putExtra("type", 1).putExtra("name", "x")
					.putExtra("bookName", "x").putExtra("key", "x");
			try {
				Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
				assertNotNull(activity.getWindow().getDecorView());
			} catch (RuntimeException e) {
				// Wrapping the exception names the failing screen and keeps the original cause
				// with its stack trace.
				throw new AssertionError(screen.getSimpleName(), e);
			}
		}
	}
}
