// Stand-in for Umeng social's com.umeng.socialize.exception.SocializeException: the error given to
// UMAuthListener.onError.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SocializeException(String msg) {
		super(msg);
	}
}
