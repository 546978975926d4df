package com.ralnolio.app;

import android.os.Handler;
import android.os.Message;

/**
 * Fm_Record_Activity's clock: message 2 is the one-second tick, message 1 the volume icon refresh
 * from the recorder's amplitude.
 */
class RecordHandler extends Handler {
	final Fm_Record_Activity activity;

	RecordHandler(Fm_Record_Activity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 2) {
			activity.tick();
		} else if (msg.what == 1) {
			activity.updateVolume(activity.recorder.getAmplitude());
		}
	}
}
