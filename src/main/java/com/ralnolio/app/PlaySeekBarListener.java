/*
 * Turns a user's drag of the seek bar into a position in the track, shows it as the current time,
 * and sends it to SoundServer as a seek.
 */
package com.ralnolio.app;

import android.content.Intent;
import android.widget.SeekBar;

import com.ralnolio.sound.SoundServer;
import com.ralnolio.utils.TimeUtils;

/**
 * The seek bar runs 0 to 100 over the duration; a user's move seeks SoundServer (command 4).
 */
class PlaySeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final NewPlayControalActivity activity;

	PlaySeekBarListener(NewPlayControalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress set from code, such as PlayStateReceiver's updates, is skipped, so only a drag
		// seeks.
		if (fromUser) {
			// Multiplying before dividing keeps integer precision: duration 200000 at progress 25
			// gives 50000.
			int time = activity.duration * progress / 100;
			activity.currentTimeText.setText(TimeUtils.ShowTime(time));
			Intent intent = new Intent(activity.getApplicationContext(), SoundServer.class);
			intent.putExtra("time", time);
			intent.putExtra("type", 4);
			activity.startService(intent);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
