package com.ralnolio.app;

import android.view.View;

/**
 * btnBack of IdeaActivity's upload dialog: cancels the upload and closes the dialog.
 */
class IdeaBackClickListener implements View.OnClickListener {
	final IdeaActivity activity;

	IdeaBackClickListener(IdeaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.uploadTask.cancel(true);
		activity.progressDialog.dismiss();
	}
}
