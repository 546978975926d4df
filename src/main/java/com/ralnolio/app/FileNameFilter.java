package com.ralnolio.app;

import java.io.File;
import java.io.FileFilter;

/**
 * What FileManagerActivity lists: folders, and the audio files (.mp3) a radio programme is made of.
 */
class FileNameFilter implements FileFilter {
	@Override
	public boolean accept(File pathname) {
		return pathname.isDirectory() || pathname.getName().toLowerCase().endsWith(".mp3");
	}
}
