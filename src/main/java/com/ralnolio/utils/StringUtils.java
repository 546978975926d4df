package com.ralnolio.utils;

import java.util.Map;

/**
 * Builds API addresses in the form the literal URLs of the app use, e.g.
 * "https://api.listenapp.example/api.php?&agent=v2&act=book_info&oprate=get_book_search&keywords=..&page=1&size=15".
 */
public class StringUtils {
	public static final String API_URL = "https://api.listenapp.example/api.php?&agent=v2";

	/**
	 * Appends each entry as "&key=value" in the map's own order. Values are used as given, so the
	 * caller encodes them first (the search screens pass already encoded keywords).
	 */
	public static String geturl(Map<String, Object> map) {
		StringBuilder url = new StringBuilder(API_URL);
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			url.append('&').append(entry.getKey()).append('=').append(entry.getValue());
		}
		return url.toString();
	}
}
