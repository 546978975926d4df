package com.ralnolio.app;

import android.content.DialogInterface;

/**
 * "确定" of Fm_HomeActivity's exit dialog: every queued upload is cancelled and the screen closes.
 */
class ExitDialogListener implements DialogInterface.OnClickListener {
	final Fm_HomeActivity activity;

	ExitDialogListener(Fm_HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.uploadManager.removeAll();
		activity.finish();
	}
}
