// Stand-in for xUtils 2's com.lidroid.xutils.http.HttpCache: the shared memory cache of GET text
// answers (HttpUtils.sHttpCache), bounded in characters, entries expiring after 60 s.
package com.lidroid.xutils.http;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpCache {
	public static final long DEFAULT_EXPIRY = 60 * 1000;
	private final LinkedHashMap<String, String> texts = new LinkedHashMap<String, String>(16, 0.75f, true);
	private final Map<String, Long> expiries = new LinkedHashMap<String, Long>();
	private int maxSize;
	private int size;

	public HttpCache(int maxSize) {
		this.maxSize = maxSize;
	}

	public synchronized void setCacheSize(int maxSize) {
		this.maxSize = maxSize;
		trim();
	}

	public synchronized String get(String url) {
		Long expiry = expiries.get(url);
		if (expiry == null) {
			return null;
		}
		if (expiry < System.currentTimeMillis()) {
			remove(url);
			return null;
		}
		return texts.get(url);
	}

	public synchronized void put(String url, String text) {
		remove(url);
		texts.put(url, text);
		expiries.put(url, System.currentTimeMillis() + DEFAULT_EXPIRY);
		size += text.length();
		trim();
	}

	public synchronized void clear() {
		texts.clear();
		expiries.clear();
		size = 0;
	}

	private void remove(String url) {
		String old = texts.remove(url);
		expiries.remove(url);
		if (old != null) {
			size -= old.length();
		}
	}

	private void trim() {
		Iterator<Map.Entry<String, String>> it = texts.entrySet().iterator();
		while (size > maxSize && it.hasNext()) {
			Map.Entry<String, String> eldest = it.next();
			size -= eldest.getValue().length();
			expiries.remove(eldest.getKey());
			it.remove();
		}
	}
}
