/*
 * Records audio to a new .mp3 file under the cache's main path through RecordingThread, capped at
 * one hour. Two delayed Handler messages pace the screen. Message 2 is posted 1000 ms ahead by
 * tick and by the start and resume paths, and it advances elapsedMs, the progress bar and the time
 * label. Message 1 is posted 100 ms ahead by updateVolume to redraw the level icon. On save, the
 * recorder stops, the name, path and duration go to shared preferences, and the audio details
 * screen opens. A result 10 from that screen is passed back to this screen's caller.
 */
package com.ralnolio.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnolio.recored.RecordingThread;
import com.ralnolio.utils.CacheManager;
import com.ralnolio.utils.SharePrefenceUtils;
import com.ralnolio.utils.TimeUtils;
import com.ralnolio.utils.ToastUtils;

import java.io.File;

public class Fm_Record_Activity extends BaseActivity {

	private SharePrefenceUtils store;
	private ImageView levelIcon;
	private ImageView recordIcon;
	private TextView timeText;
	private TextView saveText;
	private ProgressBar progressBar;
	/**
	 * Created in onCreate; its getRecordState picks what the record button does.
	 */
	RecordingThread recorder;
	
	/**
	 * Current time in milliseconds, used as the file's base name and saved as the article name.
	 */
	private String fileName;
	private AlertDialog discardDialog;
	String filePath;
	/**
	 * Recorded time in ms. A value of 0 means nothing has been recorded, which lets back and the
	 * title button leave without asking.
	 */
	private int elapsedMs = 0;
	private Handler handler = new RecordHandler(this);
	
	
	@Override
	protected void findUI() {
		progressBar = (ProgressBar) findViewById(R.id.record_progress);
		timeText = (TextView) findViewById(R.id.time_text);
		levelIcon = (ImageView) findViewById(R.id.level_icon);
		head_left = (ImageButton) findViewById(R.id.title_personButtonId);
		head_text = (TextView) findViewById(R.id.title_text);
		saveText = (TextView) findViewById(R.id.save);
		recordIcon = (ImageView) findViewById(R.id.record);
	}

	@Override
	protected void setUI() {
		head_text.setText("录音");
		head_left.setOnClickListener(this);
		saveText.setOnClickListener(this);
		recordIcon.setOnClickListener(this);
		// 3600000 ms is one hour, matching the cap in tick.
		progressBar.setMax(3600000);
	}

	/**
	 * Each call adds 1000 ms and posts message 2 again, until elapsedMs is exactly 3600000. At
	 * that point the recorder stops and no further tick is posted. Steps of 1000 from 0 always
	 * land on that value: after 3600 ticks it is 3600000, so the next call stops.
	 */
	public void tick(){
		if(elapsedMs == 3600000){
			if(recorder!=null)
				recorder.stop();
			levelIcon.setImageResource(R.drawable.level_icon_1);
			recordIcon.setImageResource(R.drawable.record);
		}
		else{
			elapsedMs+=1000;
			progressBar.setProgress(elapsedMs);
			timeText.setText(TimeUtils.ShowTime2(elapsedMs));
			handler.sendEmptyMessageDelayed(2, 1000);
		}
	}
	
	/**
	 * Removes both pending timers; the level icon is reset only when a level message was pending.
	 */
	public void stopTicking(){
		if(handler.hasMessages(2))
			handler.removeMessages(2);
		if(handler.hasMessages(1)){
			handler.removeMessages(1);
			levelIcon.setImageResource(R.drawable.level_icon_1);
		}
	}
	
	/**
	 * Five icons by threshold: under 30, 30 to under 33, 33 to under 38, 38 to under 48, and 48
	 * and up. For example, 35 shows level 3. Each call posts message 1 again 100 ms later.
	 */
	public void updateVolume(double dB) {
		if(dB < 30){
			levelIcon.setImageResource(R.drawable.level_icon_1);
		}
		else if(dB<33){
			levelIcon.setImageResource(R.drawable.level_icon_2);
		}
		else if(dB<38){
			levelIcon.setImageResource(R.drawable.level_icon_3);
		}
		else if(dB < 48){
			levelIcon.setImageResource(R.drawable.level_icon_4);
		}
		else levelIcon.setImageResource(R.drawable.level_icon_5);
		handler.sendEmptyMessageDelayed(1, 100);
	}
	
	/**
	 * Built once, on first need, by either the title button or the back key.
	 */
	private void initDiscardDialog(){
		discardDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("不保存音频就离开吗?")
				.setPositiveButton("确定", new DiscardDialogListener(this)).setNegativeButton("取消", null).create();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of 10 from the audio details screen is passed on with the local path and the
		// duration saved with it, then this screen finishes so the caller receives it.
		if(resultCode == 10){
			// The duration comes from the preferences written at save time, not from elapsedMs,
			// which save has already reset to 0.
			data.putExtra("localPath", filePath);
			data.putExtra("duration", store.readString("duration"));
			setResult(10, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_personButtonId:
			// With time recorded, leaving pauses the recorder and clears both timers before
			// asking, so dismissing the dialog leaves the recording paused.
			if(elapsedMs!=0){
				if(discardDialog==null)
					initDiscardDialog();
				recordIcon.setImageResource(R.drawable.record);
				recorder.pause();
				stopTicking();
				discardDialog.show();
				return;
			}
			finish();
			break;
		case R.id.record:
			if(recorder==null) return;
			// getRecordState selects the action: 1 pauses, 0 or 2 start a new file, 3 resumes.
			switch (recorder.getRecordState()) {
			case 1:
				recordIcon.setImageResource(R.drawable.record);
				recorder.pause();
				stopTicking();
				break;
			case 0:
			case 2:
				// A fresh recording resets the counter and names the file after the current time
				// in milliseconds plus .mp3.
				elapsedMs=0;
				timeText.setText("00:00");
				progressBar.setProgress(0);
				fileName = String.valueOf(System.currentTimeMillis());
				filePath=CacheManager.getManager().getMainPath()+File.separator+fileName+".mp3";
				recorder.setFilePath(filePath);
				recordIcon.setImageResource(R.drawable.record_pause);
				recorder.start();
				// Starts the one-second tick and the 100 ms level polling, with the first level
				// read at once.
				handler.sendEmptyMessageDelayed(2, 1000);
				updateVolume(recorder.getAmplitude());
				break;
			case 3:
				recordIcon.setImageResource(R.drawable.record_pause);
				recorder.resume();
				handler.sendEmptyMessageDelayed(2, 1000);
				updateVolume(recorder.getAmplitude());
				break;
			}
			break;
		case R.id.save:
			// Saving needs a non-zero time and an existing file at filePath.
			if(elapsedMs==0 || filePath==null || !new File(filePath).exists()){
				ToastUtils.showToast(getApplicationContext(), "当前还没有录音");
				break;
			}
			stopTicking();
			// The recorder is stopped and the counter and display are reset before the details
			// screen opens.
			recorder.stop();
			store.write("article_name", fileName);
			store.write("localPath", filePath);
			store.write("duration", TimeUtils.ShowTime2(elapsedMs));
			elapsedMs=0;
			timeText.setText("00:00");
			recordIcon.setImageResource(R.drawable.record);
			progressBar.setProgress(0);
			
			Intent saveAudio = new Intent(this,  Fm_Create_Audio_Activity.class);
			saveAudio.putExtra("fname", fileName);
			startActivityForResult(saveAudio, 15);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_record_activity);
		store = SharePrefenceUtils.getUtils();
		findUI();
		recorder = new RecordingThread(44100);
		setUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the same timers as stopTicking and then stops the recorder, so no timer message
		// outlives the screen.
		if(handler.hasMessages(2))
			handler.removeMessages(2);
		if(handler.hasMessages(1)){
			handler.removeMessages(1);
			levelIcon.setImageResource(R.drawable.level_icon_1);
		}
		if(recorder!=null)
			recorder.stop();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(elapsedMs != 0){
				if(discardDialog==null)
					initDiscardDialog();
				// Follows the title button's path: pause, clear the timers, reset the icon, then
				// ask.
				recorder.pause();
				stopTicking();
				recordIcon.setImageResource(R.drawable.record);
				discardDialog.show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
