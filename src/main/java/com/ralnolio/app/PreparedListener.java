package com.ralnolio.app;

import android.media.MediaPlayer;

/**
 * Fm_HomeActivity's player is ready: it starts, and the screen is in STATE_PLAYING (1).
 */
class PreparedListener implements MediaPlayer.OnPreparedListener {
	final Fm_HomeActivity activity;

	PreparedListener(Fm_HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		activity.playState = activity.STATE_PLAYING;
	}
}
