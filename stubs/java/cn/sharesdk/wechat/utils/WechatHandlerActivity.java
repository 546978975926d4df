// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WechatHandlerActivity: the activity WeChat
// starts. It reads WeChat's request from the starting intent as the WeChat SDK writes it
// ("_wxapi_command_type" 3 = get message from WeChat, 4 = show message from WeChat; an app-extend
// message's "_wxappextendobject_extInfo"), hands it to the two methods and finishes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		int command = intent == null ? 0 : intent.getIntExtra("_wxapi_command_type", 0);
		WXMediaMessage msg = new WXMediaMessage();
		if (command == 3) {
			onGetMessageFromWXReq(msg);
		} else if (command == 4) {
			if (WXAppExtendObject.class.getName().equals(intent.getStringExtra("_wxobject_identifier_"))) {
				WXAppExtendObject obj = new WXAppExtendObject();
				obj.extInfo = intent.getStringExtra("_wxappextendobject_extInfo");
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
