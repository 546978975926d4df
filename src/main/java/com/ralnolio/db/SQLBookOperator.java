/*
 * Caches book list entries by category in a table named by the caller, with type tagging rows on
 * insert and filtering reads, existence checks and expiry. insertDatas stamps each new row with
 * the current time as savetime and with the page total, searchList reads rows of the current type
 * back and leaves a total in the inherited field, and deleteOutData drops rows older than a
 * timeout chosen from the network status. setType changes which category the following calls work
 * on.
 */
package com.ralnolio.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnolio.bean.BookDetailBean;
import com.ralnolio.broadcast.NetStatusReceiver;

import java.util.ArrayList;

/**
 * 操作书籍的dao类
 * 
 */
public class SQLBookOperator extends BaseOperator<BookDetailBean> {

	int type = 0;

	public SQLBookOperator(int type) {
		super();
		this.type = type;
	}

	/**
	 * 获取缓存的类别
	 * 
	 * @return
	 */
	public int getType() {
		return type;
	}

	/**
	 * 设置缓存的类别
	 * 
	 * @param type
	 *            获取缓存的类别
	 */
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public ArrayList<BookDetailBean> searchList(String tablename,
			String[] colums) {
		return null;
	}

	@Override
	public ArrayList<BookDetailBean> searchList(String tablename) {
		ArrayList<BookDetailBean> list = new ArrayList<BookDetailBean>();
		SQLiteDatabase db = databaseManager.openDatabase();
		Cursor cursor = db.rawQuery("select * from " + tablename
				+ " where type = ?", new String[] { type + "" });
		while (cursor.moveToNext()) {
			BookDetailBean bean = new BookDetailBean();
			bean.id = cursor.getInt(1);
			bean.book_name = cursor.getString(2);
			bean.book_section = cursor.getInt(3);
			bean.book_listen = cursor.getInt(4);
			bean.book_score = cursor.getDouble(5);
			bean.book_pic = cursor.getString(6);
			bean.author_name = cursor.getString(7);
			// Each row overwrites total, so afterwards it holds the last row's value; with no rows
			// it keeps its earlier value.
			this.total = cursor.getInt(10);
			list.add(bean);
		}
		cursor.close();
		databaseManager.closeDatabase();
		return list;
	}

	@Override
	public Cursor searchCursor(String tablename, String[] colums) {
		return null;
	}

	@Override
	public boolean isExist(String tablename, String[] colums, SQLiteDatabase db) {
		return false;
	}

	@Override
	public boolean isExist(String tablename, String[] colums) {
		boolean flag = true;
		SQLiteDatabase db = databaseManager.openDatabase();
		String sql = "select " + "id"
				+ " from " + tablename + " where type = ? and id = ?";
		// colums must hold type first and id second, matching the two placeholders.
		Cursor cursor = db.rawQuery(sql, colums);
		flag = null != cursor && cursor.moveToNext();
		cursor.close();
		databaseManager.closeDatabase();
		return flag;
	}

	@Override
	public void insertDatas(ArrayList<BookDetailBean> list,
			String tablename, int pageTotal) {
		SQLiteDatabase db = databaseManager.openDatabase();
		if (list != null) {
			db.beginTransaction();
			for (BookDetailBean sqli : list) {
				// Items already cached under the same type and id are skipped, so inserting the
				// same page again adds no duplicates.
				if (!isExist(tablename, new String[] { type + "", sqli.id + "" })) {
					ContentValues cv = new ContentValues();
					cv.put("id", sqli.id);
					cv.put("book_name", sqli.book_name);
					cv.put("book_section", sqli.book_section);
					cv.put("book_listen", sqli.book_listen);
					cv.put("book_score", sqli.book_score);
					cv.put("book_pic", sqli.book_pic);
					cv.put("author_name", sqli.author_name);
					cv.put("type", type);
					cv.put("savetime", getSysTime());
					// Every row of this batch stores pageTotal, which searchList reads back from
					// column 10.
					cv.put("total", pageTotal);
					db.insert(tablename, null, cv);
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		databaseManager.closeDatabase();
	}

	/**
	 * 删除过期的数据
	 * 
	 * @return
	 */
	@Override
	public boolean deleteOutData(String tablename, String[] colums) {
		// 删除过期的偏差数据
		SQLiteDatabase db = databaseManager.openDatabase();
		// Removes rows of the given type older than the timeout: a row saved 1,000,000 ms ago goes
		// on wifi (status 1, limit 600,000) but stays on mobile (status 2, limit 1,800,000).
		db.delete
				(
						tablename,
						getSysTime() + " - savetime > " + getTimeOut(NetStatusReceiver.netStatus)
								+ " and type = ?", colums
				);
		// 判断是是否已经清除干净了
		Cursor cursor = db.rawQuery("select id from " + tablename
				+ " where type = ?", colums);
		// True when no rows of that type remain after the delete.
		boolean flag = null != cursor && !cursor.moveToLast();
		cursor.close();
		databaseManager.closeDatabase();
		return flag;
	}
}
