package com.ralnolio.fragment;

import android.view.View;

/**
 * A tap on the timer popup's background closes it.
 */
class PopupClickListener implements View.OnClickListener {
	final PC_Fragment fragment;

	PopupClickListener(PC_Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.popupWindow.dismiss();
	}
}
