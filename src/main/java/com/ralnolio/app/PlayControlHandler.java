package com.ralnolio.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ralnolio.sound.SoundServer;

/**
 * Message 1 of NewPlayControalActivity: application.rows holds the book's articles. They go to
 * SoundServer as the online source (command -1), and when nothing is playing yet (play_State 3
 * or 6) playback starts (command 1) behind the spinner.
 */
class PlayControlHandler extends Handler {
	final NewPlayControalActivity activity;

	PlayControlHandler(NewPlayControalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			Intent source = new Intent(activity, SoundServer.class);
			source.putExtra("type", -1);
			source.putExtra("sourceType", 1);
			source.putExtra("isSame", activity.sameBook);
			activity.startService(source);
			if (activity.application.play_State == 3 || activity.application.play_State == 6) {
				activity.playPauseButton.setVisibility(View.GONE);
				activity.loadingProgress.setVisibility(View.VISIBLE);
				Intent play = new Intent(activity, SoundServer.class);
				play.putExtra("type", 1);
				activity.startService(play);
			}
		}
	}
}
