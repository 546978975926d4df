package com.ralnolio.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Hands out one shared writable database. Each openDatabase is paired with a closeDatabase; the
 * database closes only when the last opener has closed it, so operators may open again inside an
 * outer open or transaction, from several threads.
 */
public class DatabaseManager {

	private static DatabaseManager instance;
	private static SQLiteOpenHelper helper;
	private int openCount;
	private SQLiteDatabase database;

	public static synchronized void initializeInstance(SQLiteOpenHelper openHelper) {
		if (instance == null) {
			instance = new DatabaseManager();
		}
		helper = openHelper;
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DatabaseManager.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) first.");
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		if (openCount++ == 0 || database == null || !database.isOpen()) {
			database = helper.getWritableDatabase();
		}
		return database;
	}

	public synchronized void closeDatabase() {
		if (openCount > 0 && --openCount == 0) {
			database.close();
		}
	}
}
