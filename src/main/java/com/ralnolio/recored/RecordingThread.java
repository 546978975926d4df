package com.ralnolio.recored;

import android.os.Handler;

import com.ralnolio.encode.JNIMp3Code;

public class RecordingThread {
	boolean recording = false;
	boolean paused = false;
	double amplitude;
	int recordState = 0;
	int sampleRate;
	String filePath;
	Handler handler;
	JNIMp3Code encoder;

	public RecordingThread(int sampleRate){
		this.sampleRate = sampleRate;
		encoder = new JNIMp3Code();
	}
	// Starts the recording loop unless a recording is already running.
	public void start(){
		if(!recording){
			RecordingLoop recordingLoop = new RecordingLoop(this);
			recordingLoop.start();
		}
	}
	public void setFilePath(String path) {
		this.filePath = path;
	}

	public int getRecordState(){
		return recordState;
	}
	/**
	 * Only clears the flag and returns at once, without waiting for the recording loop to finish.
	 */
	public void stop(){
		this.recording = false;
	}
	/**
	 * Leaves recording unchanged, so a paused recorder still blocks start.
	 */
	public void pause(){
		this.paused = true;
	}
	public void resume(){
		this.paused = false;
	}
	public double getAmplitude() {
		return amplitude;
	}
}
