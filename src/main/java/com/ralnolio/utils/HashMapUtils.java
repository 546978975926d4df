package com.ralnolio.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ordered request parameters for StringUtils.geturl. putValue returns this, so calls chain; a key
 * put again keeps its place and takes the new value.
 */
public class HashMapUtils {
	private LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

	public HashMapUtils putValue(String key, Object value) {
		map.put(key, value);
		return this;
	}

	public boolean isContainsKey(String key) {
		return map.containsKey(key);
	}

	public void removeObj(String key) {
		map.remove(key);
	}

	public Map<String, Object> createMap() {
		return map;
	}
}
