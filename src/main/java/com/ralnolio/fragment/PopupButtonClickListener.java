package com.ralnolio.fragment;

import android.content.Intent;
import android.view.View;

import com.ralnolio.customView.LineTimeView;
import com.ralnolio.server.TimeService;

/**
 * The timer popup's submit: TimeService starts the chosen time (command 101) and the popup closes.
 */
class PopupButtonClickListener implements View.OnClickListener {
	final PC_Fragment fragment;
	final LineTimeView timeView;

	PopupButtonClickListener(PC_Fragment fragment, LineTimeView timeView) {
		this.fragment = fragment;
		this.timeView = timeView;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.activity.getApplicationContext(), TimeService.class);
		intent.putExtra("type", 101);
		intent.putExtra("time", timeView.getTime());
		fragment.activity.startService(intent);
		fragment.popupWindow.dismiss();
	}
}
