/*
 * Turns SoundServer's playback broadcasts into screen state: each action name picks one branch,
 * which writes the activity's fields and views. The action strings must match the sender's
 * exactly, including their leading or trailing spaces.
 */
package com.ralnolio.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralnolio.utils.TimeUtils;

/**
 * SoundServer's local broadcasts to NewPlayControalActivity: buffering, the playing article and its
 * duration (which is reported as listened), progress, stop and the play state.
 */
class PlayStateReceiver extends BroadcastReceiver {
	final NewPlayControalActivity activity;

	PlayStateReceiver(NewPlayControalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("BUFF_UPDATE ")) {
			// The buffer value is used directly as the secondary progress, so it must already be
			// on the bar's 0 to 100 scale.
			activity.seekBar.setSecondaryProgress(intent.getIntExtra("BUFF_UPDATE ", 0));
		} else if (action.equals(" ALL_DURATION")) {
			activity.duration = intent.getIntExtra(" ALL_DURATION", 0);
			activity.seekBar.setMax(100);
			activity.durationText.setText(TimeUtils.ShowTime(activity.duration));
			activity.articleId = intent.getIntExtra("articId", 0);
			activity.application.articId = activity.articleId;
			activity.application.artic_name = intent.getStringExtra("articName");
			activity.reportListen();
			// "st": 1 first article, 2 last, 3 the only one, absent for one in between.
			int st = intent.getIntExtra("st", 0);
			// With st absent both buttons stay enabled; a first article disables only previous,
			// and a last one only next.
			activity.prevButton.setEnabled(st != 1 && st != 3);
			activity.nextButton.setEnabled(st != 2 && st != 3);
		} else if (action.equals("DRUATION_PROGRESS ")) {
			activity.playIndex = intent.getIntExtra("DRUATION_PROGRESS ", 0);
			activity.currentTimeText.setText(TimeUtils.ShowTime(activity.playIndex));
			// This guards the division, so before a duration arrives only the time text moves.
			// Example: playIndex 30000 of duration 120000 gives progress 25.
			if (activity.duration != 0) {
				activity.seekBar.setProgress(activity.playIndex * 100 / activity.duration);
			}
		} else if (action.equals("stopmusic")) {
			// Only type 1 clears the time text, while the icon always follows the application's
			// play_State.
			if (intent.getIntExtra("type", 0) == 1) {
				activity.currentTimeText.setText("--:--");
			}
			activity.setPlayIcon(activity.application.play_State);
		} else if (action.equals("updataStatus")) {
			activity.playPauseButton.setVisibility(View.VISIBLE);
			activity.loadingProgress.setVisibility(View.GONE);
			activity.setPlayIcon(intent.getIntExtra("status", 0));
		}
	}
}
