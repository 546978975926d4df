/*
 * Declares a native blur over an int pixel array of width w and height h, with its library loaded
 * when the class initializes.
 */
package com.ralnolio.encode;

public class JNIBlur {
	static {
		System.loadLibrary("mp3lame");
	}

	public static native void blurIntArray(int pix[], int w, int h,
			int blurRadius);
}
