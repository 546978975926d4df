package com.ralnolio.app;

import android.view.View;

/**
 * Cancel in Fm_Create_Audio_Activity's loading dialog: the running request stops and the dialog
 * closes.
 */
class CancelClickListener implements View.OnClickListener {
	final Fm_Create_Audio_Activity activity;

	CancelClickListener(Fm_Create_Audio_Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.requestHandle != null) {
			activity.requestHandle.cancel();
		}
		activity.progressDialog.dismiss();
	}
}
