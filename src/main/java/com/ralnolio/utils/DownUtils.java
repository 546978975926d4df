package com.ralnolio.utils;

import com.lidroid.xutils.HttpUtils;

/**
 * 下载库封装<br>
 * 类说明
 * 
 */
public class DownUtils {

	/**
	 * Single shared instance, created on the first inization call.
	 */
	private static  DownUtils downUtils = null;
	
	private HttpUtils utils = null;
	
	private DownUtils() {
		
	}
	
	public static  DownUtils inization() {
		if(downUtils == null) {
			downUtils = new DownUtils();
		}
		return downUtils;
	}
	
	/**
	 * 默认初始化线程池
	 */
	public void inizationHttpClient() {
		utils = new HttpUtils();
		// Default client: pool of three request threads, with the library's default retry and
		// timeout.
		utils.configRequestThreadPoolSize(3);
	}
	
	/**
	 * 
	 * 自定义线程池和超时时间,重试次数默认为5次
	 * 
	 * @param size 线程池的大小
	 * @param time 超时时间
	 */
	public void inizationHttpClient(int size,int time) {
		inizationHttpClient(size,time,5);
	}
	
	/**
	 * 
	 * 自定义线程池 超时时间 重试次数
	 * 
	 * @param size 线程池的大小
	 * @param time 超时时间
	 * @param count 重试次数
	 */
	public void inizationHttpClient(int size,int time,int count) {
		utils = new HttpUtils();
		// Each call replaces the client. Callers already holding the old one keep using it.
		utils.configRequestRetryCount(count).configRequestThreadPoolSize(size).configSoTimeout(time);
	}
	
	public void inizationHttpClient(int Size) {
		// Socket timeout of 10000, which is 10 s if taken as milliseconds, with 5 retries.
		inizationHttpClient(Size, 10000);
	}
	
	
	public HttpUtils getDownClient() {
		// Falls back to the default three-thread client when no init method has run.
		if(utils == null) {
			inizationHttpClient();
		}
		return utils;
		
	}
	
	
}
