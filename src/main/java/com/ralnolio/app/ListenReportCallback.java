/*
 * Fire-and-forget callback: the start, success and failure of the listen report are all ignored,
 * so playback neither waits on it nor reacts to it.
 */
package com.ralnolio.app;

import com.ralnolio.utils.RequestUtils;

/**
 * Answer to NewPlayControalActivity's listen report (add_common_listen): nothing is shown.
 */
class ListenReportCallback implements RequestUtils.CallMessage {
	final NewPlayControalActivity activity;

	ListenReportCallback(NewPlayControalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onstart() {
	}

	@Override
	public void onSuceess(int code, String msg) {
	}

	@Override
	public void onError(int code, String message) {
	}
}
