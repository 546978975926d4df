/*
 * Holds one process-wide instance that roots app storage in an "audiobooks" folder. The folder
 * sits on external storage when that is mounted, and otherwise in the app's internal files
 * directory. The instance must be built by getInstance(context) before getManager returns anything
 * but null. Each directory getter appends a fixed subfolder to that root and creates it on demand,
 * so callers get a folder that exists. Lookups by hashed name resolve inside the image cache
 * folder, and a shared MD5 generator turns URLs into such names.
 */
package com.ralnolio.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;

public class CacheManager {

	public static final String JPG = ".jpg";
	public static final String AUDIO = ".mp3";

	/**
	 * Null until getInstance runs; each getInstance call replaces it.
	 */
	private static CacheManager manager = null;
	private String mCachePath;
	private static FileNameGenerator fileNameGenerator;

	/**
	 * Root path fixed in the constructor, e.g. the external storage root plus "/audiobooks".
	 */
	private StringBuffer mainPath = new StringBuffer();

	Context mContext;

	private CacheManager(Context context) {
		mContext = context;
		if (FileUitls.sdIsUsable()) {
			mainPath.append(FileUitls.getSDPath());
		} else {
			mainPath.append(context.getFilesDir().getAbsolutePath());
		}
		mainPath.append("/audiobooks");

		File file = new File(mainPath.toString());
		if (!file.exists()) {
			file.mkdirs();
		}

	}

	/**
	 * 获取图片缓存目录
	 */
	public synchronized File getIndividualCacheDirectory() {
		// Synchronized, so only one thread at a time runs the check-and-create for root plus
		// "/cache/Img".
		String file = mainPath + "/cache/Img";
		File dir = new File(file);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		return dir;
	}

	/**
	 * 获取图片目录
	 */
	public File getPersonPicDirectory() {
		String file = mainPath + "/pic";
		File dir = new File(file);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 删除文本缓存
	 * 
	 * @param id
	 *            文章ID
	 */
	public void deleteTextualCache(String id) {
		File file = new File(mCachePath + id);
		file.delete();
	}

	/**
	 * 将图片链接转换成MD5值的文件名生成器
	 */
	public static FileNameGenerator getDefaultFileNameGenerator() {
		// Created on first use and reused after.
		if (fileNameGenerator == null) {
			fileNameGenerator = new Md5FileNameGenerator();
		}
		return fileNameGenerator;
	}

	/**
	 * 缓存管理类实例化
	 * 
	 * @param context
	 */
	public static void getInstance(Context context) {
		// Builds a fresh manager on every call, creating the root folder again if it is absent.
		manager = new CacheManager(context);
	}

	/**
	 * 缓存管理类实例
	 */
	public static CacheManager getManager() {
		return manager;
	}

	public String getMainPath() {

		return mainPath.toString();
	}

	/**
	 * 组装后的Path路径(一次性)
	 */
	public String getMediaPath() {
		// Same "/download" folder as getMediaFile(), returned as an absolute path string.
		String file = mainPath + "/download";
		File mMediaPath = new File(file);
		if (!mMediaPath.exists()) {
			mMediaPath.mkdirs();
		}
		return mMediaPath.getAbsolutePath();
	}

	/**
	 * 获取DownLoad目录(一次性)
	 */
	public File getMediaFile() {
		String file = mainPath + "/download";
		File mMediaPath = new File(file);
		if (!mMediaPath.exists()) {
			mMediaPath.mkdirs();
		}
		return mMediaPath;
	}

	/**
	 * 获取Crash地址
	 */
	public String getCrashPath() {
		String file = mainPath + "/crash";
		File mMediaPath = new File(file);
		if (!mMediaPath.exists()) {
			mMediaPath.mkdirs();
		}
		return mMediaPath.getAbsolutePath();
	}

	/**
	 * 获取Crash地址
	 */
	public File getCrashFile() {
		String file = mainPath + "/crash";
		File mMediaPath = new File(file);
		if (!mMediaPath.exists()) {
			mMediaPath.mkdirs();
		}
		return mMediaPath;
	}

	/**
	 * 获取缓存的地址
	 */
	public String getImgPath() {
		return null;
	}

	/**
	 * 获取缓存的文件
	 */
	public File getImgFile(String md5) {
		// md5 is used as-is as the file name inside the image cache folder.
		return new File(getIndividualCacheDirectory(), md5);
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param url
	 */
	public boolean imgIsExist(String url) {
		File file = new File(getImgPath(),
				FileUitls.getSubString(url, null));
		return file.exists();
	}

	/**
	 * 获取缓存的文件
	 */
	public File getMediaFile(String md5) {
		// Resolves in the image cache folder, not the download folder.
		return new File(getIndividualCacheDirectory(), md5);
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param md5
	 */
	public boolean isExist(String md5) {
		File file = new File(getIndividualCacheDirectory(), md5);
		return file.exists();
	}

}
