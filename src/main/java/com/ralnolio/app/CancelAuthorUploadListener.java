package com.ralnolio.app;

import android.view.View;

/**
 * cancel_upload in Fm_RadioAu_Activity's progress dialog: the avatar upload and the info request
 * stop if still running, and the dialog closes.
 */
class CancelAuthorUploadListener implements View.OnClickListener {
	final Fm_RadioAu_Activity activity;

	CancelAuthorUploadListener(Fm_RadioAu_Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.picCall != null && !activity.picCall.isFinished()) {
			activity.picCall.cancel(true);
		}
		if (activity.infoCall != null && !activity.infoCall.isFinished()) {
			activity.infoCall.cancel(true);
		}
		activity.progressDialog.dismiss();
	}
}
