/*
 * On a tap, switches SoundServer to the offline source, marks the row in the list's adapter, then
 * asks SoundServer to play that row by its id.
 */
package com.ralnolio.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.sound.SoundServer;

/**
 * A tapped downloaded chapter plays offline: SoundServer takes app.offRows as its source
 * (command -1, source 2), then plays the row (command 9).
 */
class ChapterItemClickListener implements AdapterView.OnItemClickListener {
	final OffChapterListFragment fragment;

	ChapterItemClickListener(OffChapterListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BookArticleRow row = (BookArticleRow) parent.getItemAtPosition(position);
		// The source intent is started before the play intent, which carries the row id.
		Intent source = new Intent(fragment.activity, SoundServer.class);
		source.putExtra("type", -1);
		source.putExtra("sourceType", 2);
		fragment.activity.startService(source);
		// The adapter's id marks the tapped row, and the redraw shows that mark.
		fragment.adapter.setId(row.id);
		fragment.adapter.notifyDataSetChanged();
		Intent play = new Intent(fragment.activity, SoundServer.class);
		play.putExtra("type", 9);
		play.putExtra("row_id", row.id);
		fragment.activity.startService(play);
	}
}
