/*
 * Shows the given text as a short Android toast in the given context.
 */
package com.ralnolio.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast in one call.
 */
public class ToastUtils {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
