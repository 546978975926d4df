package com.ralnolio.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 数据库操作的基类
 * 
 */
public abstract class BaseOperator<E> {
	/**
	 * Each helper pairs one openDatabase call with one closeDatabase call, so new methods should
	 * keep that pairing.
	 */
	protected DatabaseManager databaseManager = DatabaseManager.getInstance();
	/**
	 * Subclass list queries overwrite this once per row read, so it holds the last row's total
	 * column, or zero if no row was ever read.
	 */
	protected int total;

	public int getTotal() {
		return total;
	}

	public int insertData(String tablename, ContentValues cv) {
		// insert returns a long row id, or -1 on failure; the int cast keeps -1 but cuts off ids
		// beyond the int range.
		int id = (int) databaseManager.openDatabase().insert(tablename, null, cv);
		databaseManager.closeDatabase();
		return id;
	}

	public int deleteData(String tablename, String sql, String[] colums) {
		int id = databaseManager.openDatabase().delete(tablename, sql, colums);
		databaseManager.closeDatabase();
		return id;
	}

	public int upData(String tablename, ContentValues cv, String sql, String[] colums) {
		int id = databaseManager.openDatabase().update(tablename, cv, sql, colums);
		databaseManager.closeDatabase();
		return id;
	}

	/**
	 * 获取偏差时间,在wifi环境下为10分钟,手机网络环境下为30分钟
	 * 
	 * @return
	 */
	protected long getTimeOut(int netStatus) {
		long time=0l;
		switch (netStatus) {
		// 1 selects the WiFi window and 2 the mobile one, for example 10 * 60 * 1000 = 600000 ms
		// on WiFi.
		case 1:
			time=WIFI_CONNECT;
			break;
		case 2:
			time=MOBILE_CONNECT;
			break;

		default:
			time=getSysTime();
			break;
		}
		return time;
	}

	/**
	 * 获取系统当前时间
	 * 
	 * @return
	 */
	protected long getSysTime() {
		return System.currentTimeMillis();
	}

	/**
	 * 获取数据
	 * 
	 * @param tablename
	 *            表名
	 * @return
	 */
	public abstract ArrayList<E> searchList(String tablename,String[] colums);

	/**
	 * 获取数据
	 * @param tablename 表名
	 * @return
	 */
	public abstract ArrayList<E> searchList(String tablename);	/**
	 * 获取数据
	 * @param tablename 
	 * @return
	 */
	public abstract Cursor searchCursor(String tablename,String[] colums);

	/**
	 * 判断某条数据是否存在
	 * 
	 * @param tablename
	 *            表名
	 * @param colums
	 *            字段值
	 */
	public abstract boolean isExist(String tablename, String[] colums);

	/**
	 * 判断某条数据是否存在
	 * 
	 * @param tablename
	 *            表名
	 * @param colums
	 *            字段值
	 * @param db
	 *            数据库类
	 */
	public abstract boolean isExist(String tablename, String[] colums, SQLiteDatabase db);

	/**
	 * 插入一组要缓存的数据
	 * 
	 * @param list
	 *            要插入的数据集
	 * @param tablename 表明
	 */
	public abstract void insertDatas(ArrayList<E> list,String tablename,int page);

	/**
	 * 删除过期的数据
	 * 
	 * @param tablename 表名
	 * @return
	 */
	protected abstract boolean deleteOutData(String tablename,String[] tag);

	/**
	 * 在wifi联网的情况下,缓存超过10分钟过期
	 */
	public static final int WIFI_CONNECT = 10 * 60 * 1000;
	/**
	 * 手机联网网络情况下,缓存超过30分钟过期
	 */
	public static final int MOBILE_CONNECT = 30 * 60 * 1000;
}
