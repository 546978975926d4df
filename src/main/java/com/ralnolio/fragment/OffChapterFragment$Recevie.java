package com.ralnolio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.bean.TransmissionBean;
import com.ralnolio.sound.SoundServer;

public class OffChapterFragment$Recevie extends BroadcastReceiver {

	final OffChapterFragment fragment;

	public OffChapterFragment$Recevie(OffChapterFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(" ALL_DURATION")) {
			if (fragment.adapter != null) {
				if (fragment.app.currentArticle != null 
						&& fragment.articleId == ((TransmissionBean) fragment.app.transmission).id 
						&& SoundServer.playState == 2) {
					fragment.adapter.setPlayingArticle(((BookArticleRow) fragment.app.currentArticle).id);
				}
				fragment.adapter.notifyDataSetChanged();
			}
		}
	}
}
