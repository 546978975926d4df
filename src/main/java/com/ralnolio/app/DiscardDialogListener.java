package com.ralnolio.app;

import android.content.DialogInterface;

import java.io.File;

/**
 * "确定" of Fm_Record_Activity's leave dialog: the recording stops, its unsaved file is deleted and
 * the screen closes.
 */
class DiscardDialogListener implements DialogInterface.OnClickListener {
	final Fm_Record_Activity activity;

	DiscardDialogListener(Fm_Record_Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.recorder.stop();
		if (activity.filePath != null) {
			new File(activity.filePath).delete();
		}
		activity.finish();
	}
}
