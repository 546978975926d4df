/*
 * Holds one shared AsyncHttpClient whose 30-second timeout is set once in a static block, plus a
 * lazily created singleton instance that carries no state.
 */
package com.ralnolio.utils;

import com.loopj.android.http.AsyncHttpClient;

public class UpDateUtils {
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static UpDateUtils initzation = null;

	static {
		client.setTimeout(30000);
	}

	private UpDateUtils() {
	}

	public static UpDateUtils initzation() {
		if (initzation == null) {
			initzation = new UpDateUtils();
		}
        
		return initzation;
	}

	public static AsyncHttpClient getAsyncClient() {
		return client;
	}
}
