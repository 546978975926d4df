package com.ralnolio.app;

import android.view.View;

/**
 * btnBack of IdeaActivity's upload dialog: closes the dialog.
 */
class IdeaBackClickListener implements View.OnClickListener {
	final IdeaActivity activity;

	IdeaBackClickListener(IdeaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.progressDialog.dismiss();
	}
}
