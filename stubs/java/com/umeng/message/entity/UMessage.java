// Stand-in for Umeng push's com.umeng.message.entity.UMessage: a push message; only its "extra"
// key/value pairs are kept.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {
	public Map<String, String> extra;

	/** Reads the message's "extra" object, e.g. {"extra":{"id":"5","type":"1"}}. */
	public UMessage(JSONObject json) throws JSONException {
		JSONObject object = json.optJSONObject("extra");
		if (object != null) {
			extra = new HashMap<String, String>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				extra.put(key, object.getString(key));
			}
		}
	}
}
