/*
 * Converts between millisecond counts and clock-style strings, and formats today's date as
 * yyyyMMdd digits in the default time zone.
 */
package com.ralnolio.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
	/**
	 * 
	 * @param time
	 *            毫秒  
	 * @return 00:00:00
	 */
	public static String ShowTime(int time) {
		// Fractions of a second are dropped. Example: 3,725,000 ms is 3725 s, which gives minute
		// 62, hour 1, second 5, then minute 2, so the result is "01:02:05".
		time /= 1000;
		int minute = time / 60;
		int hour = minute / 60;
		int second = time % 60;
		minute %= 60;
		return String.format("%02d:%02d:%02d", hour, minute, second);
		
	}
	
	
	/**
	 * 根据毫秒 获取时间 格式为00:00
	 * @param time
	 * @return
	 */
	public  static String ShowTime2(int time){
		// Minutes are not folded into hours: 3,725,000 ms gives "62:05".
		time /= 1000;
		int minute = time / 60;
		int second = time % 60;
		return String.format("%02d:%02d", minute, second);
		
	}
	
	/**
	 * 根据 00:00:00格式转换算出毫秒
	 * @param times
	 * @return
	 */
	public static int getTime(String times){
		// Accepts one, two or three colon-separated fields, read as s, m:s or h:m:s. Any other
		// count returns 0, and a non-numeric field throws NumberFormatException. Example:
		// "01:02:05" gives 3,725,000.
		String date[] = times.split(":");
		int time = 0;
		if(date.length == 3){
			int hour = Integer.parseInt(date[0]);
			int minute = Integer.parseInt(date[1]);
			int second = Integer.parseInt(date[2]);
			
			time = (3600* hour + 60*minute +second)*1000;
			
		}else if(date.length == 2){
			int minute = Integer.parseInt(date[0]);
			int second = Integer.parseInt(date[1]);
			time = (60*minute + second)*1000;
		}
		if(date.length == 1){
			int second = Integer.parseInt(date[0]);
			time = second*1000;
		}
		
		
		return time;
	}
	
	/**
	 * 根据分钟获取毫秒
	 * @param minute
	 * @return
	 */
	public static int getMillTime(int minute){
		// Example: 90 minutes gives 5,400,000 ms.
		return minute*60*1000;
	}
	
	
	public static String getCurTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.CHINA);
		 Date date = new Date();
		 return sdf.format(date);
		
		
	}
	
}
