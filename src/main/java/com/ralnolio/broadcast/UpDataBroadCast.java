package com.ralnolio.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Registered for DownService.NOTI_STATUS ("notificationStatus"), which DownService sends on every
 * download tick: redraws the list so the rows show the new status and percentage.
 */
public class UpDataBroadCast extends BroadcastReceiver {
	private BaseAdapter adapter;

	public UpDataBroadCast(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
