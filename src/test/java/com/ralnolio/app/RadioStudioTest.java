/*
 * Exercises the user's own radio screens (home list, recorder, radio form, programme form, host
 * form, file picker, picture picker), the upload queue and the recording thread under Robolectric,
 * with StubServer answering the app's HTTP calls. setUp resets the server, logs in and stores the
 * token on the application, and each test seeds data through api with that token appended by q.
 * After each test, pending requests are awaited before newProcess, so no late request lands in the
 * next test's reset server. The microphone is replaced through ShadowAudioRecord by a source that
 * yields constant samples at real-time pace, which keeps recorder clocks and levels predictable.
 * Results are checked by reading the radio back through get_user_radio.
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
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.netmanager.UploadManager;
import com.ralnolio.recored.RecordingThread;
import com.ralnolio.utils.SharePrefenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The listener's own radio studio (Fm_* screens, file and picture pickers), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RadioStudioTest {
	/**
	 * Taken from Robolectric in setUp; its token field is what q appends to every seeded query.
	 */
	private AudioApplication app;
	/** The microphone: 16-bit samples of this value, at the real rate (44100 a second). */
	private static volatile short level = 1000;
	/**
	 * Counts microphone reads, so a test can change level and then wait until enough fresh reads
	 * have happened; atomic because the recording thread increments it.
	 */
	private static final AtomicInteger reads = new AtomicInteger();
	private static final ShadowAudioRecord.AudioRecordSource MIC = new ShadowAudioRecord.AudioRecordSource() {
		public int readInShortArray(short[] a, int off, int n, boolean blocking) {
			try {
				// Sleeps as long as n samples take at 44100 a second, so reads pace like real
				// capture: 4410 samples sleep 100 ms, while fewer than 45 samples sleep 0 because
				// of integer division.
				Thread.sleep(n * 1000L / 44100);
			} catch (InterruptedException e) {
			}
			// Every sample gets the same value, so the recorder's measured level depends only on
			// level (1000 gives 60.0, 100 gives 40.0 in the loop test).
			java.util.Arrays.fill(a, off, off + n, level);
			reads.incrementAndGet();
			// Returning n reports the whole requested range as filled, so the recorder never sees
			// a short read.
			return n;
		}
	};
	/** The AudioRecords made. */
	private static final java.util.Set<Object> mics = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

	/**
	 * Runs once for the class: the server starts before any login, and newProcess gives the first
	 * test a fresh application like later tests get from newProcessNext.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
		newProcess();
	}

	@After
	public void newProcessNext() throws Exception {
		// Waits for requests still in flight from this test before the process is replaced, so
		// none of them reaches the server after the next setUp has reset it.
		waitForRequests();
		newProcess();
	}

	@Before
	public void setUp() throws Exception {
		// Clears server data, so each test starts with no radio unless it seeds one; createRadio
		// relies on this to see code -1.
		StubServer.reset();
		app = (AudioApplication) RuntimeEnvironment.getApplication();
		// A sticky broadcast is kept and delivered to receivers registered later, so screens built
		// afterwards still receive the connectivity action.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		app.token = login(); // as LoginActivity keeps it
		// Every media source reports 60000 ms length and 0 preparation delay, so the home player
		// can prepare any local file the tests import.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// External storage is reported as mounted for the file picker and the camera path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// level is static and the loop test changes it, so it goes back to 1000 before each test.
		level = 1000;
		mics.clear();
		// Each AudioRecord handed to the provider is kept by identity, so the loop test can assert
		// that only one was made; every record gets the same MIC source.
		ShadowAudioRecord.setSourceProvider(record -> {
			if (record != null) {
				mics.add(record);
			}
			return MIC;
		});
	}

	/**
	 * Appends rather than starts a query string: "act=x" becomes "act=x&token=T", so callers must
	 * pass at least one parameter.
	 */
	private String q(String query) {
		return query + "&token=" + app.token;
	}

	/** The user's radio on the server, with its host and one programme; returns the programme's id. */
	private int serverRadio() throws Exception {
		// Seeds the radio with type 28 and period "x", then the host, before any programme is
		// added.
		api(q("act=user_radio&oprate=insert_jion_radio&tid=28&radio_name=Night&radio_desc=Late+songs&period=x"));
		api(q("act=user_radio&oprate=insert_author_info&author_name=Ming&author_desc=Host&author_img=http://api.listenapp.example/media/user.png"));
		return programme("First");
	}

	private int programme(String name) throws Exception {
		// Inserts with an empty aid and returns the id the server assigns, which later tests match
		// against rows and results.
		return api(q("act=user_radio&oprate=insert_radio_article&aid=&boyin_name=Ming&article_name=" + name)).getInt("id");
	}

	/**
	 * Linear search of the radio's articles; returns null when the id is absent, which is how a
	 * deletion is asserted.
	 */
	private JSONObject serverProgramme(int id) throws Exception {
		JSONArray a = radio().getJSONArray("articles");
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getInt("id") == id) {
				return a.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Kept so a test can send window-focus changes to the home screen after setup.
	 */
	private ActivityController<Fm_HomeActivity> homeController;

	/** My radio, once the user's radio is shown (there is one on the server). */
	private Fm_HomeActivity home() throws Exception {
		// The radio is loaded after setup returns, so callers wait until home.radio is set before
		// reading the list.
		final Fm_HomeActivity home = noRadioHome();
		waitFor(() -> home.radio != null);
		return home;
	}

	private Fm_HomeActivity noRadioHome() {
		// setup drives create, start and resume; noRadioHome does not wait, for tests where the
		// server has no radio.
		homeController = Robolectric.buildActivity(Fm_HomeActivity.class).setup();
		return homeController.get();
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static void toast(String text) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static IntentForResult tap(Activity a, int id) {
		// Returns the next activity started for a result, or null when the click started none;
		// callers that ignore it only need the click's side effects.
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** A view of row i of the programme list as the adapter draws it. */
	private static View row(Fm_HomeActivity home, int i, int id) {
		// A null convertView makes the adapter inflate a fresh row, so the view reflects the
		// adapter's current data rather than whatever row the list last drew.
		return home.adapter.getView(i, null, home.articleList).findViewById(id);
	}

	private static Class<?> screen(Intent i) throws Exception {
		// Works only for explicit intents; an intent without a component would throw here.
		return Class.forName(i.getComponent().getClassName());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns the radioinfo object; radio, author fields, pic and articles are all read from it.
	 */
	private JSONObject radio() throws Exception {
		return api(q("act=user_radio&oprate=get_user_radio")).getJSONObject("radioinfo");
	}

	/** Lets the main looper's clock run n seconds, one at a time (each tick queues the next). */
	private static void seconds(int n) {
		for (int i = 0; i < n; i++) {
			// One second per idle, so seconds(3) lets three separately queued ticks run and the
			// recorder clock shows "00:03".
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	private static File file(String path, int size) throws Exception {
		// Writes size zero bytes, creating parent folders first; e.g. 3 << 20 gives a 3 MiB file.
		File f = new File(path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[size]);
		return f;
	}

	private static File png() throws Exception {
		// Always the same cache path, so each call overwrites the previous cover with a 32 by 32
		// PNG.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/** What the file picker hands back for a new programme (result 10). */
	private void imported(Fm_HomeActivity home, int id, File audio) throws Exception {
		// The import button must open FileManagerActivity; the result is then fed straight back
		// without running the picker.
		IntentForResult pick = tap(home, R.id.import_file);
		assertEquals(FileManagerActivity.class, screen(pick.intent));
		// Result code 10 with id, names, local path and "--:--" duration; the imported row then
		// appears at position 0.
		shadowOf(home).receiveResult(pick.intent, 10, new Intent().putExtra("id", id).putExtra("article_name", "P" + id)
				.putExtra("boyin_name", "Ming").putExtra("localPath", audio.getAbsolutePath()).putExtra("duration", "--:--"));
	}

	/** Taps a button of the dialog on screen; the dialog hands the tap on through the main looper. */
	private static void answer(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Fails if the expected confirmation dialog is not on screen before a button is pressed.
		assertTrue(d.isShowing());
		d.getButton(which).performClick();
		// The button's handler runs through the main looper, so idling lets its effect happen
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void myRadioShowsThePlayableProgrammesOpensEditSharesAndPinsItsHeading() throws Exception {
		int first = serverRadio();
		// Eight more programmes make nine in all, so the list must hold more than the first.
		for (int i = 0; i < 8; i++) {
			programme("More" + i);
		}
		final Fm_HomeActivity home = home();
		assertEquals("Ming", home.authorName.getText().toString());
		assertEquals("Late songs", home.radioDesc.getText().toString());
		assertEquals("Night", app.myRadio.radio_name);
		// All nine server programmes are listed even though none has audio yet.
		assertEquals(9, home.articleList.getAdapter().getCount());
		assertEquals("First", ((TextView) row(home, 0, R.id.fm_article_name)).getText().toString());

		// After the import the local programme is row 0 and "First" moves to row 1, which the play
		// and edit steps below rely on.
		int local = programme("Local");
		imported(home, local, file(app.getCacheDir() + "/local.mp3", 4096));
		assertEquals(10, home.adapter.getCount());
		View play = row(home, 0, R.id.play_pause);
		play.performClick();
		// Idling lets the player finish preparing before it is checked as playing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.player.isPlaying());
		// The same button toggles: pause, then play again.
		play.performClick();
		assertFalse(home.player.isPlaying());
		play.performClick();
		assertTrue(home.player.isPlaying());
		row(home, 1, R.id.play_pause).performClick(); // a server programme not uploaded yet
		toast("未发现当前播放文件");

		// Row 1 is now "First", so the edit screen must receive its id as r_id.
		row(home, 1, R.id.edit_button).performClick();
		IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Fm_Create_Audio_Activity.class, screen(edit.intent));
		assertEquals(first, edit.intent.getIntExtra("r_id", 0));

		// Share is only tapped here to check it does not fail; the share text is checked in the
		// createRadio test.
		tap(home, R.id.share);

		// Focus is given first; the heading text is then expected hidden at the top, shown when
		// scrolled far down and hidden again on return.
		homeController.windowFocusChanged(true);
		assertEquals(View.GONE, home.infoText.getVisibility());
		home.findViewById(R.id.scrollView).scrollTo(0, 100000);
		assertEquals(View.VISIBLE, home.infoText.getVisibility());
		home.findViewById(R.id.scrollView).scrollTo(0, 0);
		assertEquals(View.GONE, home.infoText.getVisibility());
	}

	@Test
	public void uploadShowsProgressStoresCancelsAndDeleteAndLeavingAskFirst() throws Exception {
		serverRadio();
		final Fm_HomeActivity home = home();
		final int id = programme("Upload");
		// 3 MiB keeps the upload running long enough to cancel it and to see a percentage shown.
		imported(home, id, file(app.getCacheDir() + "/big.mp3", 3 << 20));
		assertEquals(View.VISIBLE, row(home, 0, R.id.upload_button).getVisibility());
		row(home, 0, R.id.upload_button).performClick();
		assertTrue(home.uploadManager.getTask(id) != null);
		// A second tap on the same row cancels, leaving no task.
		row(home, 0, R.id.upload_button).performClick(); // again: cancelled
		assertTrue(home.uploadManager.getTasks().isEmpty());
		// Gives any partly sent request a second and a half to settle, so a cancelled upload that
		// still stored audio would fail the next check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Thread.sleep(500);
		assertTrue(serverProgramme(id).isNull("audio"));

		row(home, 0, R.id.upload_button).performClick();
		final int[] seen = { 0 };
		// Polls the duration cell, keeping the highest percentage seen until the queue empties;
		// e.g. "45%" sets seen to 45 if larger.
		waitFor(() -> {
			String shown = ((TextView) row(home, 0, R.id.fm_article_duration)).getText().toString();
			if (shown.endsWith("%")) {
				seen[0] = Math.max(seen[0], Integer.parseInt(shown.replace("%", "")));
			}
			return home.uploadManager.getTasks().isEmpty();
		});
		assertTrue(seen[0] > 0 && seen[0] <= 100);
		toast("上传成功");
		// After success the upload button is hidden and the server has the audio.
		assertEquals(View.GONE, row(home, 0, R.id.upload_button).getVisibility());
		assertFalse(serverProgramme(id).isNull("audio"));

		row(home, 0, R.id.delete_button).performClick();
		// The negative button keeps the programme; only the second, positive answer deletes it.
		answer(DialogInterface.BUTTON_NEGATIVE);
		row(home, 0, R.id.delete_button).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// One row remains because "First" from serverRadio is still listed.
		waitFor(() -> home.articles.size() == 1);
		assertNull(serverProgramme(id));

		int next = programme("Next");
		imported(home, next, file(app.getCacheDir() + "/next.mp3", 3 << 20));
		row(home, 0, R.id.upload_button).performClick();
		// Leaving with an upload running must ask first; the screen finishes only after the
		// positive answer, which also drops the task.
		tap(home, R.id.title_personButtonId);
		assertFalse(home.isFinishing());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.uploadManager.getTasks().isEmpty());
		assertTrue(home.isFinishing());
	}

	@Test
	public void recordPausesResumesAndSavesAnMp3WithItsDurationAndBackAsksBeforeDiscarding() throws Exception {
		serverRadio();
		Fm_HomeActivity home = home();
		IntentForResult open = tap(home, R.id.record_sound);
		// back while recording: asked, then the file goes
		Fm_Record_Activity discard = start(Fm_Record_Activity.class, open.intent);
		tap(discard, R.id.record);
		waitFor(() -> discard.recorder.getRecordState() == 1);
		seconds(3601); // the one-hour limit stops it
		waitFor(() -> discard.recorder.getRecordState() == 2);
		// Record again after the limit starts a new recording whose clock restarts, so one second
		// shows "00:01".
		tap(discard, R.id.record); // a new recording
		waitFor(() -> discard.recorder.getRecordState() == 1);
		seconds(1);
		assertEquals("00:01", text(discard, R.id.time_text));
		// Back during recording keeps the screen until answered; the positive answer finishes it,
		// stops the recorder and removes the file.
		discard.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(discard.isFinishing());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(discard.isFinishing());
		waitFor(() -> discard.recorder.getRecordState() == 2);
		assertFalse(new File(discard.filePath).exists());

		final Fm_Record_Activity rec = start(Fm_Record_Activity.class, open.intent);
		TextView time = (TextView) rec.findViewById(R.id.time_text);
		tap(rec, R.id.record);
		waitFor(() -> rec.recorder.getRecordState() == 1);
		seconds(3);
		assertEquals("00:03", time.getText().toString());
		// Paused time is not counted: five paused seconds leave "00:03", and two recorded seconds
		// after resume give "00:05".
		tap(rec, R.id.record); // pause
		waitFor(() -> rec.recorder.getRecordState() == 3);
		seconds(5);
		assertEquals("00:03", time.getText().toString());
		tap(rec, R.id.record); // resume
		waitFor(() -> rec.recorder.getRecordState() == 1);
		assertEquals("00:03", time.getText().toString());
		seconds(2);
		assertEquals("00:05", time.getText().toString());
		// Answering negative keeps the screen open but leaves the recorder paused (state 3), so
		// the next tap records on.
		rec.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(rec.isFinishing());
		waitFor(() -> rec.recorder.getRecordState() == 3);
		seconds(3); // the clock stops with the recorder
		assertEquals("00:05", time.getText().toString());
		tap(rec, R.id.record); // records on
		waitFor(() -> rec.recorder.getRecordState() == 1);
		seconds(2);
		assertEquals("00:07", time.getText().toString());
		// Gives the recording thread time to read more samples before save stops it.
		Thread.sleep(300);

		IntentForResult details = tap(rec, R.id.save);
		assertEquals(Fm_Create_Audio_Activity.class, screen(details.intent));
		waitFor(() -> rec.recorder.getRecordState() == 2);
		// The saved file must start with an MPEG frame sync: first byte 0xFF and the top three
		// bits of the second byte set.
		byte[] mp3 = Files.readAllBytes(new File(rec.filePath).toPath());
		assertTrue(mp3.length > 1000);
		assertEquals(0xFF, mp3[0] & 0xFF); // an MPEG audio frame header
		assertEquals(0xE0, mp3[1] & 0xE0);

		// Save stores the local path and the programme name in preferences, where the result
		// handling can read them back.
		SharePrefenceUtils store = SharePrefenceUtils.getUtils(); // kept for the result
		assertEquals(rec.filePath, store.readString("localPath"));
		assertEquals(details.intent.getStringExtra("fname"), store.readString("article_name"));
		int id = programme("Recorded");
		// Result code 10 from programme info must finish the recorder, whose own result is then
		// fed to home.
		shadowOf(rec).receiveResult(details.intent, 10, new Intent().putExtra("id", id).putExtra("article_name", "Recorded")
				.putExtra("boyin_name", "Ming"));
		assertTrue(rec.isFinishing());
		shadowOf(home).receiveResult(open.intent, shadowOf(rec).getResultCode(), shadowOf(rec).getResultIntent());
		BookArticleRow row = home.articles.get(0);
		// The home row gets the recorded time "00:07" as duration, the recorded file as audio and
		// the new server id.
		assertEquals("00:07", row.duration);
		assertEquals(rec.filePath, row.audio);
		assertEquals(id, row.id);
	}

	@Test
	public void createRadioRefusesAnEmptyNameThenUploadsTheCoverAndSavesTheRadio() throws Exception {
		// No radio exists after reset, so the form opens in create mode.
		Fm_HomeActivity home = noRadioHome();
		IntentForResult open = tap(home, R.id.create_Article);
		final Fm_Create_Radio_Activity create = start(Fm_Create_Radio_Activity.class, open.intent);
		assertEquals("创建电台", text(create, R.id.my_title));
		// A percent sign and, in the name, a plus sign must reach the server unchanged, which
		// checks query encoding.
		type(create, R.id.desc_input, "100% live");
		for (int grid : new int[] { R.id.type_grid, R.id.period_grid }) {
			AdapterView<?> g = (AdapterView<?>) create.findViewById(grid);
			// Picks item 1 in the type grid and the period grid; these choices come back as type
			// 28 and the asserted period.
			g.performItemClick(g.getAdapter().getView(1, null, g), 1, 1);
		}
		tap(create, R.id.create_button); // no name
		toast("请将资料填写完整");
		// Code -1 from get_user_radio means nothing was saved by the refused attempt.
		assertEquals(-1, api(q("act=user_radio&oprate=get_user_radio")).getInt("code"));

		IntentForResult pick = tap(create, R.id.radio_pic_input);
		assertEquals(SelectPicActivity.class, screen(pick.intent));
		File cover = png();
		// The picture picker returns its file through the "path" extra with RESULT_OK.
		shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("path", cover.getAbsolutePath()));
		type(create, R.id.radio_name_input, "Tide + Wind FM");
		tap(create, R.id.create_button);
		waitFor(() -> create.isFinishing());
		toast("保存成功");
		JSONObject radio = radio();
		assertEquals("Tide + Wind FM", radio.getString("radio_name"));
		assertEquals("100% live", radio.getString("radio_desc"));
		assertEquals(28, radio.getInt("type_id"));
		assertEquals("每周", radio.getString("period"));
		// The cover is uploaded first and the server path is both saved on the radio and kept on
		// app.myRadio.
		assertTrue(radio.getString("radio_pic").contains("/media/u/"));
		assertEquals(radio.getString("radio_pic"), app.myRadio.radio_pic);
		shadowOf(home).receiveResult(open.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		assertEquals("100% live", home.radioDesc.getText().toString());
		int added = programme("Added");
		// The newly created radio lists an imported programme, one row, named "P" plus its id.
		imported(home, added, file(app.getCacheDir() + "/added.mp3", 4096)); // the new radio lists it
		assertEquals(1, home.articleList.getAdapter().getCount());
		assertEquals("P" + added, ((TextView) row(home, 0, R.id.fm_article_name)).getText().toString());
		tap(home, R.id.share);
		// Share starts a chooser; the text is read from its wrapped EXTRA_INTENT and must contain
		// the new radio name.
		Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("<< Tide + Wind FM>>"));
	}

	/** RadioData's choices as the radio form shows and sends them when the radio is edited. */
	@Test
	public void editingTheRadioPreselectsItsTypeAndPeriodAndKeepsItsCover() throws Exception {
		serverRadio();
		// Re-inserting with type 31 and a percent-encoded period changes the radio the edit form
		// loads.
		api(q("act=user_radio&oprate=insert_jion_radio&tid=31&radio_name=Night&radio_desc=Late+songs&period=%E6%AF%8F%E6%9C%88"));
		String pic = radio().getString("radio_pic");
		Fm_HomeActivity home = home();
		final Fm_Create_Radio_Activity edit = start(Fm_Create_Radio_Activity.class,
				tap(home, R.id.create_Article).intent);
		assertEquals("编辑电台", text(edit, R.id.my_title));
		assertEquals("Night", ((EditText) edit.findViewById(R.id.radio_name_input)).getText().toString());
		assertEquals(31, edit.typeId);
		// findTypeId gives the index of the stored period among RadioData's periods (3 here), and
		// 0 for a name that is not listed.
		assertEquals(3, edit.findTypeId(com.ralnolio.utils.RadioData.getPeriods(), edit.period));
		assertEquals(0, edit.findTypeId(com.ralnolio.utils.RadioData.getTypes(), "无此类"));
		type(edit, R.id.radio_name_input, "Night 2");
		// With no new picture the edit is still saved, and the server keeps the old cover path.
		tap(edit, R.id.create_button); // no new picture: allowed when editing
		waitFor(() -> edit.isFinishing());
		JSONObject radio = radio();
		assertEquals("Night 2", radio.getString("radio_name"));
		assertEquals(31, radio.getInt("type_id"));
		assertEquals("每月", radio.getString("period"));
		assertEquals(pic, radio.getString("radio_pic"));
	}

	@Test
	public void programmeInfoCreatesANewProgrammeAndEditsOneByRid() throws Exception {
		int id = serverRadio();
		final Fm_Create_Audio_Activity add = start(Fm_Create_Audio_Activity.class,
				new Intent(app, Fm_Create_Audio_Activity.class).putExtra("fname", "a.mp3"));
		assertEquals("节目信息", text(add, R.id.my_title));
		type(add, R.id.article_name_input, "100% Night Walk on the Pier");
		// Name alone is refused; the host name must be filled too.
		tap(add, R.id.radio_submit);
		toast("请将资料填写完整");
		type(add, R.id.file_name_input, "小明");
		tap(add, R.id.radio_submit);
		waitFor(() -> add.isFinishing());
		// Code 10 marks a created programme and carries its id; an edit returns 18 instead.
		assertEquals(10, shadowOf(add).getResultCode());
		JSONObject made = serverProgramme(shadowOf(add).getResultIntent().getIntExtra("id", 0));
		assertEquals("100% Night Walk on the Pier", made.getString("article_name"));
		assertEquals("小明", made.getString("boyin_name"));

		Fm_HomeActivity home = home();
		row(home, 0, R.id.edit_button).performClick();
		final Fm_Create_Audio_Activity edit = start(Fm_Create_Audio_Activity.class,
				shadowOf(home).getNextStartedActivityForResult().intent);
		assertEquals("编辑信息", text(edit, R.id.my_title));
		type(edit, R.id.article_name_input, "改名");
		type(edit, R.id.file_name_input, "阿明");
		tap(edit, R.id.radio_submit);
		waitFor(() -> edit.isFinishing());
		assertEquals(18, shadowOf(edit).getResultCode());
		assertEquals("改名", serverProgramme(id).getString("article_name"));
		// Editing renamed the existing programme rather than adding one, so two remain.
		assertEquals(2, radio().getJSONArray("articles").length());
	}

	@Test
	public void hostInfoUploadsTheAvatarThenSavesNameAndDescription() throws Exception {
		api(q("act=user_radio&oprate=insert_jion_radio&tid=28&radio_name=Night&radio_desc=Late&period=x"));
		// Started with no intent extras; the host form needs only the token on the application.
		final Fm_RadioAu_Activity host = start(Fm_RadioAu_Activity.class, null);
		tap(host, R.id.save_button);
		toast("请将资料填写完整");
		type(host, R.id.radio_name, "阿明");
		type(host, R.id.author_desc, "夜里的声音 + 100%");
		// With both fields filled but no avatar the form refuses with a different toast.
		tap(host, R.id.save_button);
		toast("请选择台长头像");
		IntentForResult pick = tap(host, R.id.author_img);
		assertEquals(SelectPicActivity.class, screen(pick.intent));
		shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("path", png().getAbsolutePath()));
		tap(host, R.id.save_button);
		waitFor(() -> host.isFinishing());
		// Code 20 is returned after the avatar upload and the save.
		assertEquals(20, shadowOf(host).getResultCode());
		JSONObject radio = radio();
		assertEquals("阿明", radio.getString("author_name"));
		assertEquals("夜里的声音 + 100%", radio.getString("author_description"));
		assertTrue(radio.getString("author_img").contains("/media/u/"));
		assertEquals(radio.getString("author_img"), app.myRadio.author_img);
	}

	/**
	 * Rows are maps keyed by "fileName"; returns -1 when no row has that name.
	 */
	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("fileName"))) {
				return i;
			}
		}
		return -1;
	}

	private static void open(ListView list, String name) {
		int i = position(list, name);
		// Clicks row i with a freshly drawn view, passing i as both position and id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	@Test
	public void filePickerListsFoldersAndAudioStepsBackAndHandsAFileToProgrammeInfo() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		// 1536 bytes must be listed as "1KB"; the text file in the same folder must not be listed.
		File song = file(sd + "/Music/song.mp3", 1536);
		file(sd + "/Music/notes.txt", 10);
		serverRadio();
		Fm_HomeActivity home = home();
		IntentForResult open = tap(home, R.id.import_file);
		FileManagerActivity files = start(FileManagerActivity.class, open.intent);
		// The header must show the storage root's parent and a free-space figure in GB or MB.
		assertTrue(text(files, R.id.direct).matches("sd根路径:" + sd.getParent() + "\\s+剩余空间:\\d+[GM]B"));
		ListView list = (ListView) files.findViewById(R.id.file_list);
		// The list starts at the storage root's parent, so the storage folder is opened by name
		// before Music.
		open(list, sd.getName());
		open(list, "Music");
		assertEquals(1, list.getAdapter().getCount());
		Map<?, ?> item = (Map<?, ?>) list.getAdapter().getItem(0);
		assertEquals("song.mp3", item.get("fileName"));
		assertEquals("1KB", item.get("fileSize"));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back is consumed and goes up one level; folder rows carry no fileSize.
		assertTrue(files.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(position(list, "Music") >= 0);
		assertEquals(null, ((Map<?, ?>) list.getAdapter().getItem(position(list, "Music"))).get("fileSize"));
		open(list, "Music");

		// Opening an audio file starts programme info with the file name as fname; its result code
		// 10 finishes the picker.
		open(list, "song.mp3");
		IntentForResult details = shadowOf(files).getNextStartedActivityForResult();
		assertEquals(Fm_Create_Audio_Activity.class, screen(details.intent));
		assertEquals("song.mp3", details.intent.getStringExtra("fname"));
		int id = programme("Song");
		shadowOf(files).receiveResult(details.intent, 10, new Intent().putExtra("id", id).putExtra("article_name", "Song")
				.putExtra("boyin_name", "Ming"));
		assertTrue(files.isFinishing());
		shadowOf(home).receiveResult(open.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		// Home gets the picked file as audio, "--:--" as duration and step -1.
		assertEquals(song.getAbsolutePath(), home.articles.get(0).audio);
		assertEquals("--:--", home.articles.get(0).duration);
		assertEquals(-1, home.articles.get(0).step);

		// storage whose parent folder cannot be listed (as /storage/emulated on a device)
		ShadowEnvironment.setExternalStorageDirectory(new File(app.getCacheDir(), "storage/emulated/0").toPath());
		// With the storage root moved under an unlistable parent, the picker must open with an
		// empty list rather than fail.
		files = start(FileManagerActivity.class, open.intent);
		assertEquals(0, ((ListView) files.findViewById(R.id.file_list)).getAdapter().getCount());
	}

	@Test
	public void pickAPictureFromTheCameraOrTheGalleryReturnsItsPath() throws Exception {
		Fm_HomeActivity home = noRadioHome();
		Fm_Create_Radio_Activity create = start(Fm_Create_Radio_Activity.class,
				tap(home, R.id.create_Article).intent);
		Intent open = tap(create, R.id.radio_pic_input).intent;

		// the system's media provider, which files the camera's file: output before the camera starts
		ContentProvider media = new ContentProvider() {
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle b = new Bundle();
				b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
				return b;
			}
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				// One row with a null value, so any file-path column the picker asks for comes
				// back empty.
				MatrixCursor c = new MatrixCursor(p); // a picture with no file path
				c.addRow(new Object[] { null });
				return c;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		media.attachInfo(app, info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
		// The picker is recreated while the camera is open; an OK result with no data then must
		// not finish it.
		ActivityController<SelectPicActivity> gone = Robolectric.buildActivity(SelectPicActivity.class, open).setup();
		Intent away = tap(gone.get(), R.id.fromCamera).intent;
		gone.recreate(); // while the camera is in front
		shadowOf(gone.get()).receiveResult(away, Activity.RESULT_OK, null);
		assertFalse(gone.get().isFinishing());
		SelectPicActivity camera = start(SelectPicActivity.class, open);
		IntentForResult shot = tap(camera, R.id.fromCamera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
		assertFalse(camera.isFinishing());
		// Cancel keeps the picker open; OK finishes it with the path of a new .jpg in the public
		// Pictures folder.
		shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, null);
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		File photo = new File(shadowOf(camera).getResultIntent().getStringExtra("path"));
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photo.getParentFile());
		assertTrue(photo.getName().endsWith(".jpg") && photo.exists());

		SelectPicActivity gallery = start(SelectPicActivity.class, open);
		IntentForResult get = tap(gallery, R.id.fromGallery);
		assertEquals(Intent.ACTION_GET_CONTENT, get.intent.getAction());
		// A gallery content URI whose path resolves to null leaves the picker open; a file URI
		// returns its absolute path.
		shadowOf(gallery).receiveResult(get.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertFalse(gallery.isFinishing());
		File picked = png();
		shadowOf(gallery).receiveResult(get.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(picked.getAbsolutePath(), shadowOf(gallery).getResultIntent().getStringExtra("path"));
		// The form keeps the returned path as picPath.
		shadowOf(create).receiveResult(open, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		assertEquals(picked.getAbsolutePath(), create.picPath);
	}

	@Test
	public void uploadQueueRefusesAMissingFileAndDropsAFailedTask() throws Exception {
		serverRadio();
		// A queue separate from any screen, so only its own tasks and toasts are seen.
		UploadManager uploads = new UploadManager(app);
		BookArticleRow missing = new BookArticleRow();
		missing.id = 1;
		missing.audio = app.getCacheDir() + "/none.mp3";
		// A missing file is refused at once, with a toast and no task.
		assertFalse(uploads.upload(missing, app.token));
		toast("未发现上传文件");
		assertTrue(uploads.getTasks().isEmpty());

		final BookArticleRow unknown = new BookArticleRow(); // no such programme on the server
		unknown.id = 777;
		unknown.step = -1;
		unknown.audio = file(app.getCacheDir() + "/u.mp3", 2048).getAbsolutePath();
		// The file exists, so the task is accepted; the server then rejects id 777, and the task
		// is dropped with step and precent unchanged.
		assertTrue(uploads.upload(unknown, app.token));
		waitFor(() -> uploads.getTasks().isEmpty());
		toast("没有该节目");
		assertEquals(-1, unknown.step);
		assertEquals(0, unknown.precent);
	}

	/** RecordingLoop: the level of what is recorded, paused samples dropped, one loop at a time, an MP3 at the end. */
	@Test
	public void recordingLoopReportsItsStateAndLevelAndDropsPausedSamples() throws Exception {
		// 44100 samples a second, matching the MIC pacing.
		final RecordingThread recorder = new RecordingThread(44100);
		File mp3 = new File(app.getCacheDir(), "loop.mp3");
		recorder.setFilePath(mp3.getPath());
		// State 0 before start; the test then sees 1 while recording, 3 when paused and 2 after
		// stop.
		assertEquals(0, recorder.getRecordState());
		recorder.start();
		waitFor(() -> recorder.getRecordState() == 1 && recorder.getAmplitude() > 0);
		assertEquals(60.0, recorder.getAmplitude(), 1e-9); // 10·log10(1000²)
		recorder.start(); // already recording: no second loop
		recorder.pause();
		waitFor(() -> recorder.getRecordState() == 3);
		// Samples at 10000 read while paused must not change the level, so it stays 60.0.
		level = 10000;
		int r = reads.get();
		waitFor(() -> reads.get() > r + 3);
		assertEquals(60.0, recorder.getAmplitude(), 1e-9); // paused samples are not measured
		// 100 gives 10·log10(100²) = 40.0 once resumed; the wait skips reads made before the
		// change.
		level = 100;
		int r2 = reads.get();
		waitFor(() -> reads.get() > r2 + 2);
		recorder.resume();
		waitFor(() -> recorder.getRecordState() == 1 && recorder.getAmplitude() < 50);
		assertEquals(40.0, recorder.getAmplitude(), 1e-9);
		recorder.stop();
		waitFor(() -> recorder.getRecordState() == 2);
		// Two start calls still made only one AudioRecord.
		assertEquals(1, mics.size());
		// The output begins with the same MPEG frame sync as the recorder screen's file.
		byte[] b = Files.readAllBytes(mp3.toPath());
		assertEquals(0xFF, b[0] & 0xFF);
		assertEquals(0xE0, b[1] & 0xE0);
	}
}
