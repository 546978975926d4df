package com.ralnolio.utils;

import android.util.Log;

/**
 * Debug log under one tag. The message may be null (e.g. a Volley error without one).
 */
public class DLog {
	private static final String TAG = "DLog";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
