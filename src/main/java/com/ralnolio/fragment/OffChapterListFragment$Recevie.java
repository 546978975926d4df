package com.ralnolio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnolio.sound.SoundServer;

public class OffChapterListFragment$Recevie extends BroadcastReceiver {

	final OffChapterListFragment fragment;

	public OffChapterListFragment$Recevie(OffChapterListFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(" ALL_DURATION")) {
			if (fragment.adapter != null) {
				if (fragment.app.articId != 0 && SoundServer.sourceType == 2) {
					fragment.adapter.setId(fragment.app.articId);
				}
				fragment.adapter.notifyDataSetChanged();
			}
		}
	}
}
