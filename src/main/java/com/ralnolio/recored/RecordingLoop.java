package com.ralnolio.recored;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone (mono, 16-bit PCM) into an MP3 at thread.filePath until thread.recording
 * goes false. thread.recordState tells the screen the state: 1 recording, 3 paused, 2 finished.
 */
public class RecordingLoop extends Thread {
	private RecordingThread thread;

	public RecordingLoop(RecordingThread thread){
		this.thread = thread;
	}

	@Override
	public void run() {
		thread.recording = true;
		thread.paused = false;
		short[] buffer = new short[thread.sampleRate / 10];
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(thread.sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), buffer.length * 2);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, thread.sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		byte[] mp3Buffer = new byte[(int) (7200 + buffer.length * 1.25)];
		FileOutputStream out = null;
		try{
			out = new FileOutputStream(thread.filePath);
			thread.encoder.initEncoder(1, thread.sampleRate, 64, 1);
			audioRecord.startRecording();
			thread.recordState = 1; // the file is there from now on
			while(thread.recording){
				int read = audioRecord.read(buffer, 0, buffer.length);
				// While paused the samples are read and dropped.
				if(thread.paused){
					thread.recordState = 3;
					continue;
				}
				thread.recordState = 1;
				if(read > 0){
					double sum = 0;
					for(int i = 0; i < read; i++){
						sum += buffer[i] * buffer[i];
					}
					// Level in dB of the mean square of the samples.
					thread.amplitude = 10 * Math.log10(sum / read);
					out.write(mp3Buffer, 0, thread.encoder.encode(buffer, buffer, read, mp3Buffer));
				}
			}
			out.write(mp3Buffer, 0, thread.encoder.flush(mp3Buffer));
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			audioRecord.release();
			thread.encoder.close();
			if(out != null){
				try{
					out.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			thread.recording = false;
			thread.recordState = 2;
		}
	}
}
