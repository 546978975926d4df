package com.ralnolio.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Shared integer codes for player intents and for result and content types, plus storage paths and
 * a device-identity helper.
 */
public class Constants {

	/**
	 * item 播放
	 */
	public static final int INTENT_PLAY = 1;

	/**
	 * item next
	 */
	public static final int INTENT_NEXT = 3;

	/**
	 * item previous
	 */
	public static final int INTENT_PREVIOUS = 2;
	/**
	 * dragbar
	 */
	public static final int INTENT_DRAG = 4;

	public static final int INTENT_KILL = 6;

	public static final int INTENT_GOPLAY = 7;

	public static final int INTENT_CLOSENOTIFICATION = 10;
	/**
	 * 停止
	 */
	public static final int INTENT_STOP = 5;
	/**
	 * 启动activity
	 */
	public static final int INTENT_STARTACTIVITY = 8;

	public static final int INTENT_CLOSE = 9;
	/**
	 * 选集 加载tag
	 */
	public static final int INTENT_SELECT = 9;

	public final static int INTENT_TRAIN_DATA = -1;

	public static final int HAVE_RESULUT = 1;

	public static final int NO_RESULUT = 0;

	public static final int TYPE_BOOK = 1;

	public static final int READ_BUFFER = 1024;

	public static final int TYPE_RADIO = 2;
	public static final int TYPE_NONE = 0;

	// getSDPath() returns the path without a trailing separator
	public static final String  LOG_PATH = FileUitls.getSDPath()+"/Android/SoundReader/ErrorLog/";

	/**
	 * Evaluated once when the class loads, so a later change in external storage is not reflected.
	 */
	public static final String DOWNLOAD_PATH = FileUitls.getSDPath()+"/Android/SoundReader/";

	public static final String DOWNLOAD_PATH_TEMP = FileUitls.getSDPath()+"/Android/Temp/";

	public static final String YOU_LIKE = "http://api.bookservice.example/api.php?act=book_info&agent=v2&oprate=get_like_book&limit_num=3";

	public static final String GETTIMER = "GETTIMER";

	/**
	 * Builds a JSON string with "mac" and "device_id" entries, or returns null if any step throws.
	 */
	public static String getDeviceInfo(Context context) {
		try {
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// Read first so it can stand in for an empty telephony device ID.
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			// Fallback order is telephony ID, then MAC, then the secure ANDROID_ID setting; an
			// empty or null value moves on to the next.
			if(TextUtils.isEmpty(device_id)){
				device_id = mac;
			}
			if(TextUtils.isEmpty(device_id)){
				device_id = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			return json.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;}
}
