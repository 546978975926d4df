/*
 * Caches radio list entries by category in a table laid out as createRadio describes, tagging each
 * row with the current type. insertDatas adds entries not yet stored for that type together with
 * the save time and page total, searchList maps rows of the type back to RadioArr objects and
 * records a total, and deleteOutData expires rows by age using a timeout picked from the network
 * status. Changing type with setType redirects all later reads, inserts and deletes to another
 * category.
 */
package com.ralnolio.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnolio.bean.RadioArr;
import com.ralnolio.broadcast.NetStatusReceiver;

import java.util.ArrayList;

/**
 * 缓存和广播相关的dao,表名为"offRadio";
 * 
 */
public class SQLRadioOperation extends BaseOperator<RadioArr> {

	/**
	 * Column positions in this layout (id 1, name 2, section 3, listen 4, pic 5, score 6, author
	 * 7, total 10) are the indexes searchList reads.
	 */
	String createRadio = "create table offRadio(" + "_id "
			+ "integer primary key " + ", id integer" + ",radio_name varchar "
			+ ",radio_section integer " + ",radio_listen integer"
			+ ",radio_pic varchar" + ",radio_score double "
			+ ",author_name varchar" + ", type integer " + ", savetime long"
			+ ",total integer" + " )";

	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public SQLRadioOperation(int type) {
		super();
		this.type = type;
	}

	@Override
	public ArrayList<RadioArr> searchList(String tablename,
			String[] colums) {
		return null;
	}

	@Override
	public ArrayList<RadioArr> searchList(String tablename) {
		ArrayList<RadioArr> list = new ArrayList<RadioArr>();
		SQLiteDatabase db = databaseManager.openDatabase();
		Cursor cursor = db.rawQuery("select * from " + tablename
				+ " where type = ?", new String[] { type + "" });
		while (cursor.moveToNext()) {
			RadioArr bean = new RadioArr();
			bean.id = cursor.getInt(1);
			bean.radio_name = cursor.getString(2);
			bean.radio_section = cursor.getInt(3);
			bean.radio_listen = cursor.getInt(4);
			bean.radio_pic = cursor.getString(5);
			bean.radio_score = cursor.getDouble(6);
			bean.author_name = cursor.getString(7);
			// Overwritten per row, so the field ends with the last row's total, or keeps its
			// earlier value when the type has no rows.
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
		// colums must be type then id, in the order of the placeholders.
		Cursor cursor = db.rawQuery(sql, colums);
		flag = null != cursor && cursor.moveToNext();
		cursor.close();
		databaseManager.closeDatabase();
		return flag;
	}

	@Override
	public void insertDatas(ArrayList<RadioArr> list,
			String tablename, int pageTotal) {
		SQLiteDatabase db = databaseManager.openDatabase();
		if (list != null) {
			db.beginTransaction();
			for (RadioArr sqli : list) {
				// Each item is checked by type and id before insertion, so entries already cached
				// for this type are not stored twice.
				if (!isExist(tablename, new String[] { type + "", sqli.id + "" })) {
					ContentValues cv = new ContentValues();
					cv.put("id", sqli.id);
					cv.put("radio_name", sqli.radio_name);
					cv.put("radio_section", sqli.radio_section);
					cv.put("radio_listen", sqli.radio_listen);
					cv.put("radio_score", sqli.radio_score);
					cv.put("radio_pic", sqli.radio_pic);
					cv.put("author_name", sqli.author_name);
					cv.put("type", type);
					cv.put("savetime", getSysTime());
					// All rows from one call share pageTotal, stored beside the save time used
					// later for expiry.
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
		// The threshold comes from getTimeOut: 600,000 ms on wifi, 1,800,000 ms on mobile; for any
		// other status it is the current time, which is read after the first getSysTime, so only
		// rows with a negative savetime can match.
		db.delete
				(
						tablename,
						getSysTime() + " - savetime > " + getTimeOut(NetStatusReceiver.netStatus)
								+ " and type = ?", colums
				);
		// 判断是是否已经清除干净了
		Cursor cursor = db.rawQuery("select id from " + tablename
				+ " where type = ?", colums);
		// True when the delete left no rows of that type.
		boolean flag = null != cursor && !cursor.moveToLast();
		cursor.close();
		databaseManager.closeDatabase();
		return flag;
	}

}
