/*
 * Runs a countdown as a started service. SET_TIME loads a time in milliseconds and a Handler
 * counts it down by one second per tick, broadcasting the time left; when it runs out, SoundServer
 * is started with type 5. GETTAG broadcasts whether a countdown is active.
 */
package com.ralnolio.server;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ralnolio.sound.SoundServer;

public class TimeService extends Service {
	public static final String CAST_TIME = "CAST_TIME";
	public static final String CAST_TAG = "CAST_TAG";
	public static final int SET_TIME = 101;
	public static final int GETTAG = 102;
	public static final int KILL_TIME = 103;

	private static final int RUNING = 0x01;
	private int time = 0;
	private boolean flag = false;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == RUNING) {
				decreaseTime();
			}
		}

	};

	@Override
	public IBinder onBind(Intent arg0) {

		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {

			int type = intent.getIntExtra("type", 0);

			switch (type) {
			case KILL_TIME:
				this.stopSelf();
				return super.onStartCommand(intent, flags, startId);
			case SET_TIME:
				// Pending ticks are cleared first, so a new time replaces a running countdown
				// instead of adding a second tick chain.
				handler.removeMessages(RUNING);
				time = intent.getIntExtra("time", 0);
				if (time > 0) {
					flag = true;
					handler.sendEmptyMessage(RUNING);
				} else {
					flag = false;
				}
				// 继续执行，广播当前状态

			case GETTAG:
				// SET_TIME falls through to here, so every SET_TIME also broadcasts the new flag.
				Intent mIntent = new Intent(CAST_TAG);
				mIntent.putExtra("flag", flag);
				sendBroadcast(mIntent);

				break;
			default:
				break;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void decreaseTime() {

		// Example: a time of 3000 broadcasts 2000, 1000 and 0 on successive ticks; the next tick
		// reaches -1000 and ends the countdown.
		time = time - 1000;
		if (time >= 0) {
			handler.sendEmptyMessageDelayed(RUNING, 1000);
			Intent intent = new Intent(CAST_TIME);
			intent.putExtra("thisTime", time);
			sendBroadcast(intent);
		} else {
			// No broadcast is sent here, so listeners only learn the flag changed on the next
			// GETTAG.
			flag = false;

			/**
			 * 时间到，通知SoundServer暂停播放
			 */
			Intent ittent = new Intent(TimeService.this, SoundServer.class);
			ittent.putExtra("type", 5);
			startService(ittent);
		}
	}

	@Override
	public void onDestroy() {

		if (handler.hasMessages(RUNING)) {
			handler.removeMessages(RUNING);
		}

		super.onDestroy();
	}

}
