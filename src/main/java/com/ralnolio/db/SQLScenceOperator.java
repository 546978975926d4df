/*
 * Caches book and radio list entries in SQLite and reads them back, filtered by the type given to
 * the constructor (1 for book, 2 for radio, per the field comment). Reads map each row to a
 * BookRadioDetailBean by column position, filling either the book or the radio fields depending on
 * the row's view_type. Inserts skip any (type, id) pair already stored and stamp each row with
 * getSysTime() and the list total. deleteOutData first removes rows older than the timeout for the
 * current NetStatusReceiver.netStatus, then queries what remains. Each method opens the database
 * through databaseManager and closes it before returning.
 */
package com.ralnolio.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnolio.bean.BookRadioDetailBean;
import com.ralnolio.broadcast.NetStatusReceiver;

import java.util.ArrayList;

public class SQLScenceOperator extends BaseOperator<BookRadioDetailBean>
{

	//1 表示书，2 表示电台
	private int type;
	
	public SQLScenceOperator(int type)
	{
		this.type = type;
	}
	
	@Override
	public ArrayList<BookRadioDetailBean> searchList(String tablename,
			String[] agrs)
	{
		ArrayList<BookRadioDetailBean> list = new ArrayList<BookRadioDetailBean>();
		SQLiteDatabase db = databaseManager.openDatabase();
		// The column indices below assume the offScence column order from SQLiteHelper: 1 is id, 2
		// to 6 are the book fields, 7 is author_name, 8 is view_type, 9 to 13 are the radio fields
		// and 16 is total.
		Cursor cursor = db.rawQuery("select * from "+tablename+" where type = ?", new String[]{""+this.type});
		while(cursor.moveToNext())
		{
			BookRadioDetailBean bean = new BookRadioDetailBean();
			bean.id = cursor.getInt(1);
			bean.view_type = cursor.getInt(8);
			// A view_type other than 1 or 2 leaves both the book and the radio fields at their
			// defaults, while author_name is read either way.
			if(bean.view_type == 1)
			{
				bean.book_name = cursor.getString(2);
				bean.book_section = cursor.getInt(3);
				bean.book_listen = cursor.getInt(4);
				bean.book_score = cursor.getDouble(5);
				bean.book_pic = cursor.getString(6);
			}else if(bean.view_type == 2)
			{
				bean.radio_name = cursor.getString(9);
				bean.radio_section = cursor.getInt(10);
				bean.radio_listen = cursor.getInt(11);
				bean.radio_pic = cursor.getString(12);
				bean.radio_score = cursor.getDouble(13);
			}
			bean.author_name = cursor.getString(7);
			list.add(bean);
		}
		cursor.close();
		databaseManager.closeDatabase();
		return list;
	}

	@Override
	public ArrayList<BookRadioDetailBean> searchList(String tablename)
	{
		ArrayList<BookRadioDetailBean> list = new ArrayList<BookRadioDetailBean>();
		SQLiteDatabase db = databaseManager.openDatabase();
		Cursor cursor = db.rawQuery("select * from "+tablename+" where type = ?", new String[]{""+this.type});
		while(cursor.moveToNext())
		{
			BookRadioDetailBean bean = new BookRadioDetailBean();
			bean.id = cursor.getInt(1);
			bean.view_type = cursor.getInt(8);
			if(bean.view_type == 1)
			{
				bean.book_name = cursor.getString(2);
				bean.book_section = cursor.getInt(3);
				bean.book_listen = cursor.getInt(4);
				bean.book_score = cursor.getDouble(5);
				bean.book_pic = cursor.getString(6);
			}else if(bean.view_type == 2)
			{
				bean.radio_name = cursor.getString(9);
				bean.radio_section = cursor.getInt(10);
				bean.radio_listen = cursor.getInt(11);
				bean.radio_pic = cursor.getString(12);
				bean.radio_score = cursor.getDouble(13);
			}
			bean.author_name = cursor.getString(7);
			// Each row overwrites the inherited total, so after the loop it holds the value from
			// the last row read; with no rows it keeps its previous value.
			total = cursor.getInt(16);
			list.add(bean);
		}
		//一定要关闭，否则报出游标泄露的异常。
		cursor.close();
		databaseManager.closeDatabase();
		return list;
	}
	
	@Override
	public Cursor searchCursor(String tablename, String[] agrs)
	{
		return null;
	}
	@Override
	public boolean isExist(String tablename, String[] agrs,SQLiteDatabase datatbase)
	{
		return false;
	}

	@Override
	public boolean isExist(String tablename, String[] agrs)
	{
		boolean isExist = false;
		SQLiteDatabase db = databaseManager.openDatabase();
		// agrs must hold the type and then the id, in that order, to match the two placeholders.
		Cursor cursor = db.rawQuery("select id from "+tablename+" where type = ? and id = ?", agrs);
		if(cursor!=null&&cursor.moveToNext())
		{
			isExist = true;
		}
		cursor.close();
		databaseManager.closeDatabase();
		return isExist;
	}
	
	@Override
	public void insertDatas(ArrayList<BookRadioDetailBean> list,
			String tablename, int total)
	{
		SQLiteDatabase database = databaseManager.openDatabase();
		// A null list skips the transaction entirely, but the database is still closed below.
		if(list!=null)
		{
			database.beginTransaction();
			for (BookRadioDetailBean bean : list)
			{
				//装载到数据库之前，先检测一下数据库中有没有，然后再决定.
				if(!isExist(tablename, new String[]{this.type+"",bean.id+""}))
				{
					ContentValues values = new ContentValues();
					values.put("id", bean.id);
					// Only the fields for the bean's view_type are put, so the other group stays
					// NULL in the row.
					if(bean.view_type == 1)
					{
						values.put("book_name", bean.book_name);
						values.put("book_section", bean.book_section);
						values.put("book_listen", bean.book_listen);
						values.put("book_score", bean.book_score);
						values.put("book_pic", bean.book_pic);
					}else if(bean.view_type == 2)
					{
						values.put("radio_name", bean.radio_name);
						values.put("radio_section", bean.radio_section);
						values.put("radio_listen", bean.radio_listen);
						values.put("radio_pic", bean.radio_pic);
						values.put("radio_score",bean.radio_score);
					}
					values.put("author_name", bean.author_name);
					values.put("view_type", bean.view_type);
					values.put("type", this.type);
					values.put("savetime", getSysTime());
					// The same total is written on every inserted row, and searchList(String)
					// reads it back from column 16.
					values.put("total", total);
					database.insert(tablename, null, values);
				}
			}
			// Marking success before endTransaction commits all inserts of the loop together.
			database.setTransactionSuccessful();
			database.endTransaction();
		}
		databaseManager.closeDatabase();
	}

	@Override
	public boolean deleteOutData(String tablename, String[] agrs)
	{
		SQLiteDatabase db = databaseManager.openDatabase();
		//先删除已经过期数据，然后检测有没有数据.
		db.delete(tablename, getSysTime()+" - savetime > "+getTimeOut(NetStatusReceiver.netStatus)+" and type = ?", agrs);
		Cursor cursor = db.rawQuery("select id from "+tablename+" where type = ?", agrs);
		boolean isExist = true; 
		if(cursor==null||cursor.moveToLast())
		{
			isExist = false;
		}
		cursor.close();
		databaseManager.closeDatabase();
		return isExist;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

}
