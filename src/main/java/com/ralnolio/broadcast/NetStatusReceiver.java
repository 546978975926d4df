/*
 * Tracks connectivity changes by storing the active network type in the static netStatus. When no
 * network is active, or the active one is mobile, it checks the download manager's queue. If any
 * task there is preparing or downloading, it starts DownService with extra "type" 8 and shows a
 * toast saying downloads were paused. On Wi-Fi only netStatus changes, and nothing in this
 * receiver restarts downloads.
 */
package com.ralnolio.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.ralnolio.netmanager.DownLoadManager;
import com.ralnolio.netmanager.DownService;
import com.ralnolio.netmanager.XutlsDown;

import java.util.ArrayList;

public class NetStatusReceiver extends BroadcastReceiver {
	public static final int NETSTATUS_WIFI = 1;
	public static final int NETSTATUS_MOBILE = 2;
	public static final int NETSTATUS_INAVAILABLE = 0;
	/**
	 * Static, so it is shared across the process and keeps the last type seen; it stays 0
	 * (unavailable) until the first broadcast arrives.
	 */
	public static int netStatus=0;
	private DownLoadManager manager=DownLoadManager.getManager();

	@Override
	public void onReceive(Context context, Intent intent) {
		// ConnectivityManager用于获取当前网络状态
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is connected, which is the first
		// branch below.
		NetworkInfo info = connManager.getActiveNetworkInfo();
		//监测到无可用网络
		if (info == null) {
			netStatus=NETSTATUS_INAVAILABLE;
			//暂停所有正在下载的任务
			if(isStopDown()){
				Intent it=new Intent(context, DownService.class);
				// The no-network and mobile branches send the same command value and differ only
				// in the toast text.
				it.putExtra("type", 8);
				context.startService(it);
				Toast.makeText(context, "监测当前手机无可用网络,已暂停下载任务", Toast.LENGTH_SHORT).show();
			}
		}
		// 监测到为移动网络
		else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			netStatus=NETSTATUS_MOBILE;
			if(isStopDown()){
				Intent it=new Intent(context, DownService.class);
				it.putExtra("type", 8);
				context.startService(it);
				Toast.makeText(context, "监测当前手机网络,已暂停下载任务", Toast.LENGTH_SHORT).show();
			}
		}
		// 监测到为wifi网络
		else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			netStatus=NETSTATUS_WIFI;
		}
	}
	
	//判断当前是否有正在下载的任务
	private boolean isStopDown(){
		// A null manager, a null queue or an empty queue returns false, so no service start or
		// toast happens; otherwise the first task in STATE_PREPARE or STATE_DOWING returns true.
		if(manager==null||manager.getDownQueue()==null||manager.getDownQueue().isEmpty()){
			return false;
		}else{
			ArrayList<XutlsDown> downs=manager.getDownQueue();
			for(XutlsDown down:downs){
				if(down.getRow().status==DownLoadManager.STATE_PREPARE||down.getRow().status==DownLoadManager.STATE_DOWING){
					return true;
				}
			}
		}
		return false;
	}
}
