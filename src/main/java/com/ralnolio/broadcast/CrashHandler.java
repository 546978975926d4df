package com.ralnolio.broadcast;

import android.content.Context;
import android.util.Log;

import com.ralnolio.utils.CacheManager;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Default handler for uncaught exceptions: logs the stack trace and writes it to a file in the
 * crash folder (CacheManager.getCrashFile()), then hands the exception on to the handler that was
 * installed before, so the process ends as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		saveToFile(ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveToFile(Throwable ex) {
		CacheManager cache = CacheManager.getManager();
		if (cache == null) {
			return;
		}
		PrintWriter writer = null;
		try {
			File file = new File(cache.getCrashFile(), "crash-" + System.currentTimeMillis() + ".log");
			writer = new PrintWriter(new FileWriter(file));
			ex.printStackTrace(writer);
		} catch (Exception e) {
			Log.e(TAG, "crash log not written", e);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
