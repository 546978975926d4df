/*
 * Checks how RequestUtils turns server answers into callbacks, against a StubServer started once
 * for the class. List requests go through RequestJsonArr under the key "bookArr", and object
 * requests go through RequestObj under "radioinfo". Each callback appends one line to got, and the
 * test thread polls got until that line appears. URLs are built by url() from act, oprate and
 * extra name/value pairs.
 */
package com.ralnolio.utils;

import static org.junit.Assert.assertEquals;

import com.google.gson.reflect.TypeToken;
import com.ralnolio.app.MainActivityTest;
import com.ralnolio.bean.BookRadioDetailBean;
import com.ralnolio.bean.MyRadioBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The answer rules every screen rests on: tp, then code 1 (the key), -1, -20. */
@RunWith(RobolectricTestRunner.class)
public class RequestUtilsTest {

	/**
	 * Runs once before any test, so every request in the class reaches the same server.
	 */
	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	/** What reached the caller: "ok <size> <total>" or "error <code>". */
	final StringBuilder got = new StringBuilder();

	/**
	 * Any answer, success or error, ends the wait, because both callbacks write into got.
	 */
	private void waitForAnswer() throws Exception {
		MainActivityTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return got.length() > 0;
			}
		});
	}

	/**
	 * `more` must hold name/value pairs, so its length must be even. The LinkedHashMap keeps
	 * insertion order, so url("a", "b", "page", 1, "size", 7) hands geturl act, oprate, page, size
	 * in that order.
	 */
	private String url(String act, String oprate, Object... more) {
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("act", act);
		map.put("oprate", oprate);
		for (int i = 0; i < more.length; i += 2) {
			map.put((String) more[i], more[i + 1]);
		}
		return StringUtils.geturl(map);
	}

	private String list(String url) throws Exception {
		// Clearing first matters: a leftover answer from the previous call would end the wait at
		// once.
		got.setLength(0);
		RequestUtils.getRequestUtils().RequestJsonArr(url, "bookArr",
				new TypeToken<ArrayList<BookRadioDetailBean>>() {
				}, new RequestUtils.CallJsonArr<BookRadioDetailBean>() {
					public void onstart() {
					}

					public void onSuceess(ArrayList<BookRadioDetailBean> result, int total) {
						// For example, "ok 7 12" means 7 parsed items out of a total of 12.
						got.append("ok " + result.size() + " " + total);
					}

					public void onError(int code, String message) {
						got.append("error " + code);
					}
				});
		waitForAnswer();
		return got.toString();
	}

	private String object(String url) throws Exception {
		got.setLength(0);
		RequestUtils.getRequestUtils().RequestObj(url, "radioinfo", new TypeToken<MyRadioBean>() {
		}, new RequestUtils.CallJsonObj<MyRadioBean>() {
			public void onstart() {
			}

			public void onSuceess(MyRadioBean result, int total) {
				got.append("ok");
			}

			public void onError(int code, String message) {
				got.append("error " + code);
			}
		});
		waitForAnswer();
		return got.toString();
	}

	@Test
	public void listsParseTheirKeyAndReportTokenErrors() throws Exception {
		// Asking for size 7 of scene 1 parses 7 items, and the server reports 12 in all.
		assertEquals("ok 7 12", list(url("book_scene", "get_scene_list", "scene_id", 1, "sort", 1, "page", 1, "size", 7)));
		// A stale token gives -20 rather than an empty list.
		assertEquals("error -20", list(url("common_info", "get_user_listen_log", "time", 1, "page", 1, "size", 30, "token", "stale")));
	}

	@Test
	public void objectsTellAMissingObjectFromABadToken() throws Exception {
		// The token is valid, so the -1 that follows marks the missing radio and not a token
		// problem.
		String token = MainActivityTest.login();
		assertEquals("error -1", object(url("user_radio", "get_user_radio", "token", token)));
		assertEquals("error -20", object(url("user_radio", "get_user_radio", "token", "stale")));
	}
}
