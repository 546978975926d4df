package com.ralnolio.app;

import android.view.View;

/**
 * Cancel in Fm_Create_Radio_Activity's loading dialog: the picture upload and the radio request
 * stop if still running, and the dialog closes.
 */
class CancelUploadListener implements View.OnClickListener {
	final Fm_Create_Radio_Activity activity;

	CancelUploadListener(Fm_Create_Radio_Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.picUploadRequest != null && !activity.picUploadRequest.isFinished()) {
			activity.picUploadRequest.cancel(true);
		}
		if (activity.createRequest != null && !activity.createRequest.isFinished()) {
			activity.createRequest.cancel(true);
		}
		activity.progressDialog.dismiss();
	}
}
