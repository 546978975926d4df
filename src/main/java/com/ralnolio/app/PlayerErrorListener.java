package com.ralnolio.app;

import android.media.MediaPlayer;

import com.ralnolio.utils.ToastUtils;

/**
 * A programme that cannot be played: as at its end (STATE_STOPPED, no row playing, play button),
 * and the user is told.
 */
class PlayerErrorListener implements MediaPlayer.OnErrorListener {
	final Fm_HomeActivity activity;

	PlayerErrorListener(Fm_HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		activity.playState = activity.STATE_STOPPED;
		activity.playingId = 0;
		if (activity.playingView != null) {
			activity.playingView.setImageResource(R.drawable.play);
			activity.playingView = null;
		}
		ToastUtils.showToast(activity.getApplicationContext(), "播放失败");
		return true;
	}
}
