package com.ralnolio.app;

import android.os.Handler;
import android.os.Message;

/**
 * Message 2 of Fm_HomeActivity: the programme rows are redrawn with their upload progress, and the
 * next refresh is queued while uploads remain.
 */
class HomeMessageHandler extends Handler {
	final Fm_HomeActivity activity;

	HomeMessageHandler(Fm_HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 2) {
			activity.adapter.notifyDataSetChanged();
			activity.refreshUploadsDelayed();
		}
	}
}
