package com.ralnolio.app;

import android.media.MediaPlayer;

/**
 * A programme played to its end: Fm_HomeActivity is in STATE_STOPPED (3) with no row playing, and
 * the row's button shows play again.
 */
class CompletionListener implements MediaPlayer.OnCompletionListener {
	final Fm_HomeActivity activity;

	CompletionListener(Fm_HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		activity.playState = activity.STATE_STOPPED;
		activity.playingId = 0;
		if (activity.playingView != null) {
			activity.playingView.setImageResource(R.drawable.play);
			activity.playingView = null;
		}
	}
}
