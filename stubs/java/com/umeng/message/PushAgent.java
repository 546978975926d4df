// Stand-in for Umeng push's com.umeng.message.PushAgent: no push service; the agent only keeps the
// notification click handler, which a test can fetch to deliver a message.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent agent;
	private UmengNotificationClickHandler notificationClickHandler;

	public static synchronized PushAgent getInstance(Context context) {
		if (agent == null) {
			agent = new PushAgent();
		}
		return agent;
	}

	public void setDebugMode(boolean debug) {
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		notificationClickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return notificationClickHandler;
	}
}
