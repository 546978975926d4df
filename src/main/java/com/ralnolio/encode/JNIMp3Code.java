/*
 * Java side of a native encoder in the mp3lame library, which loads when the class initializes.
 * encode and flush take caller-supplied buffers and return an int.
 */
package com.ralnolio.encode;

public class JNIMp3Code {
	static {
		System.loadLibrary("mp3lame");
	}

	public native void close();

	public native int encode(short[] mLeftPcm, short[] mRightPcm, int point,
 byte[] mMp3Buf);

	public native int flush(byte[] mp3buf);

	public native void init(int inChannel, int inSamplerate, int inBitrate,
			int outChannel, int quality);

	public void initEncoder(int inChannel, int inSamplerate,
			int inBitrate, int outChannel) {
		// Calls init with the quality argument fixed at 4.
		init(inChannel, inSamplerate, inBitrate, outChannel, 4);
	}
}
