package com.ralnolio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralnolio.utils.TimeUtils;

/**
 * TimeService's sleep timer on PC_Fragment: while it runs the remaining time (pc_more) replaces
 * the timer icon (pc_list); CAST_TAG says whether it runs, CAST_TIME brings the time left.
 */
class CastReceiver extends BroadcastReceiver {
	final PC_Fragment fragment;

	CastReceiver(PC_Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("CAST_TAG")) {
			if (intent.getBooleanExtra("flag", false)) {
				fragment.moreView.setVisibility(View.VISIBLE);
				fragment.listButton.setVisibility(View.GONE);
			} else {
				fragment.moreView.setVisibility(View.GONE);
				fragment.listButton.setVisibility(View.VISIBLE);
			}
		}
		if (action.equals("CAST_TIME")) {
			if (fragment.moreView.getVisibility() == View.VISIBLE) {
				fragment.moreView.setText(TimeUtils.ShowTime2(intent.getIntExtra("thisTime", 0)));
			} else {
				fragment.moreView.setVisibility(View.VISIBLE);
				fragment.listButton.setVisibility(View.GONE);
			}
		}
	}
}
