package com.ralnolio.utils;

/**
 * 异常抛出<br>
 * 类说明
 * 
 */
public class ExceptionUtils {
	
	/**
	 * 异常抛出字符串
	 * 
	 * @param message
	 */
	public static void throwExe(String message) {
		// Always throws an unchecked exception, so this never returns normally.
		throw new RuntimeException(message);
	}
}
