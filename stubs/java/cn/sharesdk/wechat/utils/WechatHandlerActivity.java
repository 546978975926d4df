// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WechatHandlerActivity: the activity WeChat
// starts. It reads the request from the starting intent in this stand-in's own extras ("request":
// "get" or "show" a message; "extInfo": the app-extend object's text, when the message holds one),
// hands it to the two methods and finishes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String request = intent == null ? null : intent.getStringExtra("request");
		WXMediaMessage msg = new WXMediaMessage();
		if ("get".equals(request)) {
			onGetMessageFromWXReq(msg);
		} else if ("show".equals(request)) {
			if (intent.hasExtra("extInfo")) {
				WXAppExtendObject obj = new WXAppExtendObject();
				obj.extInfo = intent.getStringExtra("extInfo");
				msg.mediaObject = obj;
			}
			onShowMessageFromWXReq(msg);
		}
		finish();
	}

	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
