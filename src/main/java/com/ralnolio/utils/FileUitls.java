/*
 * Static helpers for checking external storage, saving and decoding bitmaps, and cutting the last
 * path segment from a URL.
 */
package com.ralnolio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 文件帮助类<br>
 * 类说明 通过url截取区文件名称
 * 
 */
public class FileUitls {

	/**
	 * 判断Sd卡是否挂载
	 * 
	 * @return 如果挂载返回true 没挂载返回false
	 */
	public static boolean sdIsUsable() {
		String statu = Environment.getExternalStorageState();
		// Only the fully mounted, writable state counts; read-only media returns false.
		return statu.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 保存Bitmap
	 * 
	 * @param url
	 *            完整的URL
	 * @param bitmap
	 *            Bitmap
	 */
	public static void SaveImg(String url, Bitmap bitmap) {
		// Here url is a local file path, not a web address.
		if (url == null || bitmap == null) {
			return;
		}
		// 需要保存图片的存放位置
		File file = new File(url);
		// 文件不存在时才保存
		if (!file.exists()) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 80 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
				// 把baos中数据传到文件file里留着下次用
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(baos.toByteArray());
				// 关闭Fos
				fos.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 获取URL最后的字符串(文件名)
	 * 
	 * @param url
	 *            完整的URL
	 * @param split
	 *            '/'
	 * @return 截取后的字符串
	 */
	public static String getSubString(String url, String split) {
		// Defaults to "/"; e.g. "a/b/c.jpg" gives "c.jpg", and a string without the separator
		// comes back whole, since lastIndexOf returns -1 and beginIndex becomes 0.
		split = split == null ? "/" : split;
		int beginIndex = 0;
		if (url != null) {
			beginIndex = url.lastIndexOf(split) + 1;
			url = url.substring(beginIndex);
		}
		// A null url is returned as null.
		return url;
	}

	/**
	 * 获取Bitmap
	 * 
	 * @param file
	 *            文件路径
	 * @return 解码后的Bitmap
	 */
	public static Bitmap getBitmap(String file) {
		Bitmap map = null;
		if (file != null) {
			// Also null when the file is missing or cannot be decoded.
			map = BitmapFactory.decodeFile(file);
		}
		return map;
	}

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	// 传bitmap格式过来以及 sd卡存储的路径,名称
	public static String savePicToSdcard(Bitmap bitmap, String filepath,
			String imageName) {
		String storagePath = "";
		if (bitmap != null) {
			// filepath is joined without a separator, so it must end with one.
			String finalImageName = filepath + imageName;
			File destFile = new File(finalImageName); // 依据图片的绝对路径和 名称,封装File对象
			try {
				OutputStream os = new FileOutputStream(destFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
				os.flush();
				os.close();
				storagePath = finalImageName;

			} catch (IOException e1) {
				// Callers detect a failed write, or a null bitmap, by the empty result.
				storagePath = "";
			}
		}
		return storagePath;
	}

}
