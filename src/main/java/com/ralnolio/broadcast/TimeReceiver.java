package com.ralnolio.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ralnolio.server.TimeService;
import com.ralnolio.utils.TimeUtils;

/**
 * Registered for TimeService.CAST_TIME: shows the sleep timer's remaining time ("thisTime", in
 * milliseconds) as mm:ss in the given TextView.
 */
public class TimeReceiver extends BroadcastReceiver {
	private TextView textView;

	public TimeReceiver(TextView textView) {
		this.textView = textView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (TimeService.CAST_TIME.equals(intent.getAction()) && textView != null) {
			textView.setText(TimeUtils.ShowTime2(intent.getIntExtra("thisTime", 0)));
		}
	}
}
