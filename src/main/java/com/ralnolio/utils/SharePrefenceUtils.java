/*
 * Reads and writes key/value pairs in one private SharedPreferences file named audio through a
 * single shared instance. inization must run before getUtils, which otherwise returns null. Each
 * method then reopens the file by name.
 */
package com.ralnolio.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePrefenceUtils {
	private static SharePrefenceUtils spu = null;
	private Context mContext;
	
	private SharePrefenceUtils(Context context){
		mContext = context;
	}
	
	
	/**
	 * Keeps only the first Context; later calls with another Context change nothing.
	 */
	public static void inization(Context context){
		if(spu == null)
			spu = new SharePrefenceUtils(context);
	}
	
	public static SharePrefenceUtils getUtils(){
		
		return spu;
	}
	
	
	/**
	 * Missing keys give false here, 0 from readInt, null from readString and 0.0 from readFloat.
	 */
	public boolean readBoolean(String key){
		SharedPreferences spf = mContext.getSharedPreferences("audio", Context.MODE_PRIVATE);
		return spf.getBoolean(key, false);
	}
	
	public int readInt(String key){
		SharedPreferences spf = mContext.getSharedPreferences("audio", Context.MODE_PRIVATE);
		return spf.getInt(key, 0);
	}
	
	public String readString(String key){
		
		return mContext.getSharedPreferences("audio", Context.MODE_PRIVATE).getString(key, null);
	}
	
	public float readFloat(String key){
		
		return	mContext.getSharedPreferences("audio", Context.MODE_PRIVATE).getFloat(key, 0);
	}
	
	/**
	 * Each write opens its own editor and commits synchronously, so the value is on disk before
	 * the method returns; the success flag from commit is dropped.
	 */
	public void write(String key,int vlaue){
		SharedPreferences spf = mContext.getSharedPreferences("audio", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putInt(key, vlaue);
		editor.commit();
	}
	
	
	public void write(String key,boolean vlaue){
		SharedPreferences spf = mContext.getSharedPreferences("audio", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putBoolean(key, vlaue);
		editor.commit();
	}
	
	public void write(String key,String vlaue){
		SharedPreferences spf = mContext.getSharedPreferences("audio", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString(key, vlaue);
		editor.commit();
	}
	
	public void write(String key,float vlaue){
		SharedPreferences spf = mContext.getSharedPreferences("audio", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putFloat(key, vlaue);
		editor.commit();
	}
	
	public void write(String key,long vlaue){
		SharedPreferences spf = mContext.getSharedPreferences("audio", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putLong(key, vlaue);
		editor.commit();
	}
}
