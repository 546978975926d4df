// Stand-in for Umeng push's com.umeng.message.UmengNotificationClickHandler: what a click on a
// push notification does; by default nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	public void dealWithCustomAction(Context context, UMessage msg) {
	}

	public void openActivity(Context context, UMessage msg) {
	}
}
