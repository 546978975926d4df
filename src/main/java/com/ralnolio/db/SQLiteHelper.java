/*
 * Creates and upgrades the audio.db SQLite schema at version 17: offRow, three cache tables
 * (offScence, offBook, offRadio) and two download tables (downBook, downArtic). On upgrade the
 * cache tables are dropped and rebuilt empty. The download tables are renamed to _temp copies,
 * recreated by onCreate, refilled from the copies, and the copies are then dropped.
 */
package com.ralnolio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper
{

	private static final String createOffRow = "create table offRow ( _id integer primary key , bok_id integer , arr_id integer, audio varchar ,duration varchar)";
	//创建一个表格，用以储存可以离线的场景表,其中type 为了区分 type = 1 为书，type = 2  为电台。savetime 用来保存数据的时间
	//view_type 表示 某一条数据 是 电台 或者 是 书。
	private static final String createSence = "create table offScence(_id integer primary key ,id integer,book_name varchar , book_section integer ,book_listen integer ,book_score double,book_pic varchar,author_name varchar,view_type integer ,radio_name varchar ,radio_section integer ,radio_listen integer,radio_pic varchar,radio_score double , type integer , savetime long,total integer)";
	
	/**
	 * Holds the same book columns as offScence without the radio and view_type columns, and each
	 * row is still tagged with type, savetime and total.
	 */
	private static final String createBook = "create table offBook(_id integer primary key , id integer,book_name varchar , book_section integer ,book_listen integer ,book_score double,book_pic varchar,author_name varchar ,type integer , savetime long,total integer )";;
	private static final String createRadio = "create table offRadio(_id integer primary key , id integer,radio_name varchar ,radio_section integer ,radio_listen integer,radio_pic varchar,radio_score double ,author_name varchar, type integer , savetime long,total integer )";;
	private static final String createDownBook = "create table downBook(_id integer primary key , id integer ,type integer ,name varchar ,pic varchar ,author_name varchar ,score double ,section integer , curDowntotal integer, downAll integer) ";
	private static final String upNameDownBook = "ALTER TABLE downBook RENAME TO downBook_temp";
	/**
	 * SELECT * copies by position, so downBook_temp must have exactly these ten columns in this
	 * order for the insert to succeed.
	 */
	private static final String saveDataDownBook = "INSERT INTO downBook (_id , id , type , name, pic,author_name ,score,section,curDowntotal,downAll) SELECT * FROM downBook_temp ";
	private static final String createDownArticl = "create table downArtic(_id integer primary key , book_id integer, id integer,article_name varchar,audio varchar,duration varchar , totalSize long , curSize long ,precent integer, type integer , statu integer,localPath integer,bookName varchar, artic_index integer)";
	private static final String upNameDownArtic = "ALTER TABLE downArtic RENAME TO downArtic_temp";
	/**
	 * As with downBook, this copy is positional, so downArtic_temp must match these fourteen
	 * columns in order.
	 */
	private static final String saveDataDownArtic = "INSERT INTO downArtic (_id ,book_id,id, article_name , audio, duration, totalSize , curSize,precent ,type,statu,localPath,bookName,artic_index) SELECT * FROM downArtic_temp";
	
	
	public SQLiteHelper(Context context)
	{
		// Raising the version above 17 makes SQLiteOpenHelper call onUpgrade on databases that
		// already exist.
		super(context, "audio.db", null, 17);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(createDownBook);
		db.execSQL(createOffRow);
		db.execSQL(createSence);
		db.execSQL(createBook);
		db.execSQL(createRadio);
		db.execSQL(createDownArticl);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// The cached lists are dropped outright, so any offline cache is lost on upgrade and has
		// to be fetched again.
		db.execSQL("drop table if exists offRow");
		db.execSQL("drop table if exists offScence");
		db.execSQL("drop table if exists offBook");
		db.execSQL("drop table if exists offRadio");
		// The renames require downBook and downArtic to exist already, and they must run before
		// onCreate, which creates tables with the same names.
		db.execSQL(upNameDownBook);
		db.execSQL(upNameDownArtic);
		onCreate(db);  
		// Runs after onCreate so the new empty tables exist to receive the rows.
		db.execSQL(saveDataDownBook);
		db.execSQL(saveDataDownArtic);
		//把备份表删除
		db.execSQL("drop table if exists downBook_temp");
		db.execSQL("drop table if exists downArtic_temp");
	}

}
