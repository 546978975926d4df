package com.ralnolio.app;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * A tapped folder opens in place (the one left goes on dirHistory for the back key); a tapped file
 * is kept as selectedPath and its programme details are asked for in Fm_Create_Audio_Activity,
 * whose result 10 FileManagerActivity passes on.
 */
class FileItemClickListener implements AdapterView.OnItemClickListener {
	final FileManagerActivity activity;

	FileItemClickListener(FileManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = activity.currentFiles[position];
		if (file.isDirectory()) {
			activity.dirHistory.push(activity.currentDir);
			activity.currentDir = file;
			activity.showDirectory(file);
		} else {
			activity.selectedPath = file.getAbsolutePath();
			Intent intent = new Intent(activity, Fm_Create_Audio_Activity.class);
			intent.putExtra("fname", file.getName());
			activity.startActivityForResult(intent, 15);
		}
	}
}
