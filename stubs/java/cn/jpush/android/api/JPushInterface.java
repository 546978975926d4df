// Stand-in for JPush's cn.jpush.android.api.JPushInterface: no push statistics, the calls do nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
