/*
 * Exposes the app's JPush message permission name as a constant.
 */
package com.ralnolio.app;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.ralnolio.app.permission.JPUSH_MESSAGE";
	}
}
